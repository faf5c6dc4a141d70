package com.xbl.staract;

public class SysConstant {
	/** 版本更新地址，交给lua检查新版本 */
	public static final String UPDATE_URL = "http://localhost:8080/staract/update";
}
