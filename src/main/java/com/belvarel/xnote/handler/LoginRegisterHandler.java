/*
 * Drives login and registration against the server through AppHandler. Each flow first fetches a
 * one-time random from the server, encrypts the password with it through AES256Encryption, and
 * sends a request built from the result. reLogin picks the email or WeChat relogin path, while
 * weixinLogin first verifies an authorization code, then derives a password, saves the login
 * config and logs in. Exceptions are printed and swallowed, so callers get a default ResponseLogin
 * rather than an exception.
 */
package com.belvarel.xnote.handler;

import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.RequestLogin;
import com.belvarel.xnote.model.RequestPreWeixin;
import com.belvarel.xnote.model.RequestRegist;
import com.belvarel.xnote.model.RequestWeixinLogin;
import com.belvarel.xnote.model.ResponseLogin;
import com.belvarel.xnote.model.ResponsePreLogin;
import com.belvarel.xnote.model.ResponseRegister;
import com.belvarel.xnote.provider.AES256Encryption;

public class LoginRegisterHandler {
	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static LoginRegisterHandler sInstance;
	
	String result = null;
	/**
	 * Holds the latest encrypted password and is overwritten by every flow on the shared instance.
	 */
	String encryptingCode = null;
	
	 public static LoginRegisterHandler getInstance() {
		 if (sInstance == null) {
			 sInstance = new LoginRegisterHandler();
		 }
		 return sInstance;
	 }
	 
	 //重新登录
	 public ResponseLogin reLogin(String key,String password,String style){
		 ResponseLogin reponseLogindata = new ResponseLogin();
		 
		 //判断邮箱登录，还是微信登录
		 if(style.equals("Emial")){
			 reponseLogindata = emialLogin(key,password);
		 }else {
			 reponseLogindata = weixinReLogin(key,password);
		 }
		 
		return reponseLogindata;
	 }
	 
	 //使用邮箱登录
	 public ResponseLogin emialLogin(String key,String password){
		//登陆之前先获取random
			ResponsePreLogin responsePreparedata = new ResponsePreLogin();
			ResponseLogin responseEmialdata = new ResponseLogin();
			
			try {
				responsePreparedata = AppHandler.getInstance().requestPreLogin();
			} catch (AppException e) {
				e.printStackTrace();
			}
			// Login is sent only when the pre-login succeeds with code 0 and a non-null random;
			// otherwise the empty default response is returned.
			if(responsePreparedata.getCode()==0 && responsePreparedata.getRandom()!=null){
				try {
					encryptingCode = AES256Encryption.getInstance().encrypt(password,responsePreparedata.getRandom());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//封装登陆信息
				RequestLogin loginRequest = new RequestLogin();
				loginRequest.setKey(key);
				loginRequest.setPassword(encryptingCode);
				
				try{
					responseEmialdata = AppHandler.getInstance().requestLogin(loginRequest);
				}catch(AppException e){
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return responseEmialdata;
	 }
	 
	 //使用邮箱注册
	 public ResponseLogin emialRegister(String key,String password,String type){
		//邮箱注册之前先获取random
			ResponseRegister responsePreRegisterdata = new ResponseRegister();
			ResponseLogin responseEmialdata = new ResponseLogin();
			String salt = ".guang.diot";
			String ran = null;
			String md5Key = null;
			try {
				responsePreRegisterdata = AppHandler.getInstance().requestPreRegist();
			} catch (AppException e) {
				e.printStackTrace();
			}
			if(responsePreRegisterdata.getCode()==0){
				try {
					encryptingCode = AES256Encryption.getInstance().encrypt(password,responsePreRegisterdata.getRandom());
					// The register request's random field carries an MD5 of key + password + a
					// fixed salt, while the server's random is only used to encrypt the password.
					ran = key+password+salt;
					md5Key = AES256Encryption.getInstance().stringToMD5(ran);
				} catch (Exception e) {
					e.printStackTrace();
					return responseEmialdata;
				}
				// A null cipher ends registration with the empty response instead of sending it.
				if(encryptingCode==null){
					return responseEmialdata;
				}
				
				//封装注册信息
				RequestRegist registerRequest = new RequestRegist();
				registerRequest.setType(type);
				// Only the type "email" stores key as the email; any other type stores it as the
				// mobile number.
				if(type.equals("email")){
					registerRequest.setEmail(key);
				}else {
					registerRequest.setMobile(key);
				}
				registerRequest.setPassword(encryptingCode);
				registerRequest.setRandom(md5Key);
				
				try{
					responseEmialdata = AppHandler.getInstance().requestRegist(registerRequest);
				}catch(AppException e){
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return responseEmialdata;
	 }
	 
	 //使用微信重新登录
	 public ResponseLogin weixinReLogin(String key,String password){
		//登陆之前先获取random
			ResponsePreLogin responsePreparedata = new ResponsePreLogin();
			ResponseLogin responseWeixinRedata = new ResponseLogin();
			try {
				responsePreparedata = AppHandler.getInstance().requestPreLogin();
			} catch (AppException e) {
				e.printStackTrace();
			}
			if(responsePreparedata.getCode()==0){
				try {
					encryptingCode = AES256Encryption.getInstance().encrypt(password,responsePreparedata.getRandom());
				} catch (Exception e) {
					e.printStackTrace();
					return responseWeixinRedata;
				}
				if(encryptingCode==null){
					return responseWeixinRedata;
				}
				
				//封装登陆信息
				RequestWeixinLogin wxloginRequest = new RequestWeixinLogin();
				// key must be a decimal integer string, such as the urlId saved by weixinLogin;
				// otherwise NumberFormatException escapes, since nothing here catches it.
				int urlId = Integer.parseInt(key);
				wxloginRequest.setKey(urlId);
				wxloginRequest.setPassword(encryptingCode);
				
				try{
					responseWeixinRedata = AppHandler.getInstance().requestWeixinLogin(wxloginRequest);
				}catch(AppException e){
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return responseWeixinRedata;
	 }
	 
	//使用微信登陆
		public ResponseLogin weixinLogin(String code){
			RequestPreWeixin wxPreLoginRequest = new RequestPreWeixin();
			ResponseLogin wxLoginResponse = new ResponseLogin();
			ResponseLogin responseWeixindata = new ResponseLogin();
			ResponsePreLogin responsePreparedata = new ResponsePreLogin();
			
			//封装请求信息
			wxPreLoginRequest.setCode(code);
			//如果code不为null
			if(code != null){
				try{
					wxLoginResponse = AppHandler.getInstance().requestVerWxLogin(wxPreLoginRequest);
				}catch(AppException e){
					e.printStackTrace();
				}
				// Code 0 means the authorization code was accepted and the response carries the
				// user's WeChat info.
				if(wxLoginResponse.getCode()==0){
					try {
						responsePreparedata = AppHandler.getInstance().requestPreWXLogin();
					} catch (AppException e) {
						e.printStackTrace();
					}
					if(responsePreparedata.getCode()==0){
						String random = responsePreparedata.getRandom();
						// The password is openId + "." + unionid, so "abc" and "xyz" give
						// "abc.xyz"; this plain value is what gets saved for later relogin.
						String password = wxLoginResponse.getUser().getWeinxinInfo().getOpenId()+"."+wxLoginResponse.getUser().getWeinxinInfo().getUnionid();
						try {
							encryptingCode = AES256Encryption.getInstance().encrypt(password,random);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(encryptingCode==null){
							return responseWeixindata;
						}
						//封装登陆信息
						RequestWeixinLogin wxloginRequest = new RequestWeixinLogin();
						int key = wxLoginResponse.getUser().getUrlId();
						wxloginRequest.setKey(key);
						wxloginRequest.setPassword(encryptingCode);
						
						// The config is saved before the login request is sent, so it is stored
						// even if that login fails.
						AppHandler.getInstance().saveLoginConfig(String.valueOf(key), password, "Weixin");
						
						try{
							responseWeixindata = AppHandler.getInstance().requestWeixinLogin(wxloginRequest);
						}catch(AppException e){
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					// Both branches copy the verify code, so 4000 and every other nonzero code
					// reach the caller unchanged.
					if(wxLoginResponse.getCode() == 4000){
						responseWeixindata.setCode(4000);
					}else {
						responseWeixindata.setCode(wxLoginResponse.getCode());
					}
				}
			}
			return responseWeixindata;
		}
}
