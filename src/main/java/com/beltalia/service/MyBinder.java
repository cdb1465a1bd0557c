/*
 * Wraps a Myservice instance so a client in the same process can reach it after binding.
 */
package com.beltalia.service;

import android.os.Binder;

public class MyBinder extends Binder {

	private Myservice myService;
	public MyBinder(Myservice myService){
		this.myService=myService;
	}
	public Myservice getService(){
		return myService;
	}
}
