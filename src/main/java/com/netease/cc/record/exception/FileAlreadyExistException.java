/*
 * Exception raised when a file already exists; its message is passed straight to BaseException.
 */
package com.netease.cc.record.exception;

/**
 * 文件已存在
 */
public class FileAlreadyExistException extends BaseException {

	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String message) {
		super(message);
	}
}
