package com.fendavex;

/**
 * 支付接口
 * */
public interface PayInterface {
	/**
	 * 支付
	 * @param payCode 支付码
	 * @param randNum 随机数
	 * */
	public void pay(String payCode, int randNum);
}
