/*
 * Task kinds, each carrying a fixed integer code read through getCode.
 */
package com.cydelix.uc.wsclient.Constants;

public enum TaskType {
	Create(11),
	Delete(21),
	Disable(31),
	Enable(41),
	Update(56);
	
	private int code;
	
	TaskType(int code){
		this.code = code;
	}
	
	public int getCode(){
		return this.code;
	}
}
