/*
 * An unchecked exception for app errors that carries only a message.
 */
package com.weltaria.common.utils;

public class AppRuntimeException extends RuntimeException {
	public AppRuntimeException(String msg){
		super(msg);
	}
}
