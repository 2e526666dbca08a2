/*
 * Exposes a single shared instance, created on the first getInstance call, whose sendError method
 * accepts a class name, a method name and an error message.
 */
package com.elnomex.dialoguedoodle.utils;

public class ErrorHandlerUtils {

	private static ErrorHandlerUtils errorHandlerUtils;
	
	private ErrorHandlerUtils()
	{
		
	}
	
	public static ErrorHandlerUtils getInstance()
	{
		if(errorHandlerUtils == null)
		{
			errorHandlerUtils = new ErrorHandlerUtils();
		}
		return errorHandlerUtils;
	}
	
	public void sendError(String className, String methodName, String errorMessage)
	{
		
	}
	
}
