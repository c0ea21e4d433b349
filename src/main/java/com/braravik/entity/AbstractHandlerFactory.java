package com.braravik.entity;

import com.braravik.inter.AbstractHandler;
import com.braravik.inter.Functionhandle;

/**
 * Singleton factory with no instance fields. getInstance creates it on first use, and the class
 * lock makes concurrent first callers share one instance.
 */
public final  class AbstractHandlerFactory
{ 
private static AbstractHandlerFactory instance;

public static AbstractHandlerFactory getInstance(){

  if(instance == null){
	  synchronized(AbstractHandlerFactory.class){
	      if(instance == null){
	    	  instance = new AbstractHandlerFactory();
	    }
	   }

    }
    return instance;
  }
    /**
     * Wraps the callback as an AbstractHandler that reports type and passes each object to
     * functionhandle. It then links abstractHandlernext as the next handler, which may be null.
     */
    public AbstractHandler getAbstractHandler(final String type,final Functionhandle functionhandle,AbstractHandler abstractHandlernext ){
      	AbstractHandler abstractHandler = new AbstractHandler(){
      		@Override
            protected void handle(Object object) {
                functionhandle.functionhandle(object);
            }
            @Override
            protected  String getType(){
                return type;
            }
        };
        abstractHandler.nextabstractHandler=abstractHandlernext;

        return abstractHandler;
    }
}
