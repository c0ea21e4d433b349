/*
 * Calls an OnTimer callback repeatedly on a java.util.Timer thread. initSchedule must run before
 * startTimer, which does nothing until both timer and task exist. StopTimer cancels and drops
 * both, so a later initSchedule builds new ones. Pausing only skips callbacks while the schedule
 * keeps running.
 */
package com.braravik.util;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {
	private int timer_Delay;
	private int timer_Period;
	private Timer timer;
	private TimerTask task;
	private OnTimer onTimer;
	private boolean isPause=false;
	
	public OnTimer getOnTimer() {
		return onTimer;
	}

	public void setOnTimer(OnTimer onTimer) {
		this.onTimer = onTimer;
	}	

	public int getTimer_Delay() {
		return timer_Delay;
	}

	public void setTimer_Delay(int timer_Delay) {
		this.timer_Delay = timer_Delay;
	}

	public int getTimer_Period() {
		return timer_Period;
	}

	public void setTimer_Period(int timer_Period) {
		this.timer_Period = timer_Period;
	}

	public void startTimer(){
		if (timer!=null && task!=null) {
			// A second call without StopTimer in between reschedules the same task, which Timer
			// rejects with IllegalStateException.
			timer.schedule(task,getTimer_Delay(),getTimer_Period());
		}
	}
	
	public void initSchedule(int timer_Delay,int timer_Period){
		setTimer_Delay(timer_Delay);
		setTimer_Period(timer_Period);
		
		if (timer == null) {
			timer = new Timer();
		}
		if(task==null){
			task = new TimerTask() {			
				@Override
				public void run() {
				
					if (!isPause) {
						// onTimer must be set before the first tick. It runs on the timer thread,
						// not the caller's thread.
						onTimer.OnTimeOut();
					}
				}	
			};
		}
	}
	
	public void pauseTask(){
		this.isPause = true;
	}
	
	public void resumeTask(){
		this.isPause = false;
	}
	
	public void StopTimer(){
		if (timer!=null) {
			timer.cancel();
			timer = null;
			// a cancelled task cannot be scheduled again
			task = null;
		}
	}
	
	public interface OnTimer{
		void OnTimeOut();
	}
}
