/*
 * Commands for the shelf-check service, carried as the broadcast's type.
 */
package com.solviro.reader.dic;

/**
 * 书架检查服务的控制指令（广播 intent_filter_service_check 的 type）
 */
public enum EnumServiceType {
	START, STOP, RESTART
}
