/*
 * Makes a Log tagged with the class's simple name, for example "UpdateManager".
 */
package com.renralin.log;

public class LogFactory {

	public static Log getLog(Class<?> clazz) {
		return new Log(clazz.getSimpleName());
	}
}
