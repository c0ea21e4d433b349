/*
 * A tip with an ID, a type and text content. It can be shallow-cloned and compared by content and
 * type.
 */
package com.braravik.entity;

import java.io.Serializable;

public class Tip implements Serializable,Cloneable {

	public String getTipID() {
		return tipID;
	}
	public void setTipID(String tipID) {
		this.tipID = tipID;
	}
	public String getTipType() {
        // Only the getter applies the default; the field itself stays null.
        if(tipType == null)
        {
        	return "SIGHT";
        }
		return tipType;
	}
	
	public void setTipType(String tipType) {
		this.tipType = tipType;
	}
	public String getTipContent() {
		return tipContent;
	}
	public void setTipContent(String tipContent) {
		this.tipContent = tipContent;
	}

	private String tipID;
	private String tipType; // 标签类型，未设置时按 SIGHT 处理
	private String tipContent;
	
	/**
	 * Object.clone copies the fields, so the copy shares the same String references. Tip is
	 * Cloneable, so the catch exists only for the checked exception.
	 */
	@Override
	public Object clone() {
		Tip tip = null;
        try{
            tip = (Tip)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return tip;
    }
	
	/**
	 * compareTip and both contents must be non-null. Types are compared through the getter, so an
	 * unset type matches "SIGHT".
	 */
	public boolean isTheSame(Tip compareTip)
	{
	  if(!compareTip.getTipContent().equals(getTipContent()))
	  {
		return false;
	  }
	  if(!compareTip.getTipType().equals(getTipType()))
	  {
		  return false;
	  }
	  return true;
	}
}
