/*
 * Chooses how StringSyncThread.request sends its parameters; GET writes no body at all.
 */
package com.solviro.reader.dic;

/**
 * 请求方式：GET，表单POST，带文件的multipart POST
 */
public enum EnumMethodType {
	GET, POST, POST_FILE
}
