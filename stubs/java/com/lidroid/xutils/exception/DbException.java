// Stand-in for xUtils 2 (com.lidroid.xutils.exception.DbException), thrown by the DbUtils stand-in, because the library is not served.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
