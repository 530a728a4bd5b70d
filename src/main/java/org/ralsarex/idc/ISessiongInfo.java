package org.ralsarex.idc;

/**
 * 
 * 
 * 此接口由客户端实现，由IDC验证Certificate合法后，调用此方法，创建子系统session
 * 
 * 
 */
public interface ISessiongInfo {
	/**
	 * 由客户端实现。此方法在session过程中只调用一次，通过调用IDC给出的标准方法，往session里面放入对象
	 */
	public void initSession(Assistant assistant);
}
