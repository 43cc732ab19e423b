/*
 * Sets, when the class loads, the base URLs, chat host and port used elsewhere for requests. A
 * static block first picks one of four preset address sets from a fixed FLAG value, then an
 * optional app.backend system property overrides every address. The fields are public static and
 * not final, so their values are set only after class initialization and any code can reassign
 * them.
 */
package com.belreria.user.config;

public class HttpConfig {

	public static String nettyUrl;
	public static String docBaseUrl,userBaseUrl;
	public static String fileUrl;
	/**
	 * No FLAG case sets this port; only the app.backend override changes it.
	 */
	public static int nettyPort = 8090;
	/**
	 * Keeps this default under both local presets, since only TEST_SERVER, PRODUCT_SERVER and the
	 * override assign remoteUrl.
	 */
	public static String remoteUrl = "http://172.16.133.97:8080/kmt_DI/";
	
	static {
		// The flag is fixed in code; assigning another FLAG constant here selects that case's
		// addresses.
		FLAG flag = FLAG.PRODUCT_SERVER;
		//真实服务器..........
		switch (flag) {
		case LOCAL_SERVER_XXQ:   // 本地服务器
			userBaseUrl = "http://172.16.133.234:8082/kmt_app_user/";
			docBaseUrl = "http://172.16.133.234:8082/kmt_app_doctor/";			
			nettyUrl = "172.16.133.234";		
			fileUrl ="http://172.16.133.234:8082/kmt_resource/message/";
			break;
		case LOCAL_SERVER_tangc:// 本地服务器
			userBaseUrl = "http://172.16.133.101:8080/kmt_app_user/";
			docBaseUrl = "http://172.16.133.101:8080/kmt_app_doctor/";
			nettyUrl = "msg.medapp.example";
			fileUrl = "http://file.medapp.example:8080/kmt_resource/message/";
			break;
		case TEST_SERVER:
			docBaseUrl = "http://doctor.medapp.example/";
			userBaseUrl = "http://user.medapp.example/";
			fileUrl = "http://file.medapp.example/";
			nettyUrl = "172.16.133.103";
			remoteUrl = "http://203.0.113.35:8000/kmt_DI/";
			break;
		case PRODUCT_SERVER:
			docBaseUrl = "http://doctor.medapp.example/";
			userBaseUrl = "http://user.medapp.example/";
			fileUrl = "http://file.medapp.example/message/";
			nettyUrl = "203.0.113.35";
			remoteUrl = "http://203.0.113.35:8000/kmt_DI/";
			break;

		default:
			break;
		}
		// -Dapp.backend=host:httpPort:chatPort points every address at a backend on this machine
		String backend = System.getProperty("app.backend");
		if (backend != null) {
			String[] parts = backend.split(":");
			String base = "http://" + parts[0] + ":" + parts[1] + "/";
			userBaseUrl = base + "user/";
			docBaseUrl = base + "doctor/";
			fileUrl = base + "file/message/";
			remoteUrl = base + "remote/";
			nettyUrl = parts[0];
			nettyPort = Integer.parseInt(parts[2]);
		}

	}

	/**
	 * Package-private, so only classes in this package can name a preset.
	 */
	enum FLAG {
		// 测试环境
		TEST_SERVER,
		// 生产环境
		PRODUCT_SERVER,
		// 本地服务器
		LOCAL_SERVER_XXQ,
		// 本地服务器
		LOCAL_SERVER_tangc,
		
	}
}
