/*
 * Session initializer that, when invoked, prints a start message and the assistant's CUID and UID
 * to standard output.
 */
package org.ralsarex.sso;

import org.ralsarex.idc.Assistant;
import org.ralsarex.idc.ISessiongInfo;

/**
 * 会话信息。
 */
public class SessiongInfo implements ISessiongInfo {

	@Override
	public void initSession(Assistant assistant) {
		// 请在这里完成会话信息的初始化动作。
		System.out.println("初始化门户会话信息。。。。。。。。");
		System.out.println("CUID="+assistant.getCUID());
		System.out.println("UID="+assistant.getUID());
	}

}
