/*
 * Carries out account operations through AppHandler: registration, phone and password login,
 * WeChat login, silent relogin, password reset and change, phone binding, and push alias
 * registration. The login and register flows first make a pre-request whose random value
 * AES256Encryption uses to encrypt the password. They then send the real request and, on success,
 * store the credentials through AppHandler. In each request method any exception becomes a null
 * return, so callers treat null as failure. Push aliases are added and removed through PushAgent
 * inside AsyncTasks.
 */
package com.belvarel.xnote.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.RequestCheckCode;
import com.belvarel.xnote.model.RequestLogin;
import com.belvarel.xnote.model.RequestPassword;
import com.belvarel.xnote.model.RequestPreWeixin;
import com.belvarel.xnote.model.RequestRegist;
import com.belvarel.xnote.model.RequestWeixinLogin;
import com.belvarel.xnote.model.ResponseLogin;
import com.belvarel.xnote.model.ResponsePreLogin;
import com.belvarel.xnote.model.ResponseRegister;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.AES256Encryption;
import com.umeng.message.PushAgent;

public class LoginHandler {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static LoginHandler sInstance;

    /**
     * Alias type sent with every push alias add and remove.
     */
    private String aliasType = "Android";

    public static LoginHandler getInstance() {
        if (sInstance == null) {
            sInstance = new LoginHandler();
        }
        return sInstance;
    }

    public ResponseLogin regist(String phone, String password, String code) {
        return regist(phone, password, null, code);
    }

    /**
     * Works in two steps: a pre-register request supplies a random value used to encrypt the
     * password, then the register request is sent. Returns null if the pre-request fails or is not
     * done, or if any step throws. nick may be null, as the three-argument overload passes it.
     */
    public ResponseLogin regist(String phone, String password, String nick, String code) {

        ResponseLogin response = null;

        RequestRegist query;

        try {
            ResponseRegister responsePre = AppHandler.getInstance()
                    .requestPreRegist();
            String key = ".guang.diot";
            if (responsePre != null && responsePre.isDone()) {
                query = new RequestRegist();
                query.setType("mobile");
                query.setMobile(phone);

                // The random field carries an MD5 digest of phone, password and the fixed key
                // concatenated. The password itself is encrypted with the server's random value.
                String md5Key = AES256Encryption.getInstance().stringToMD5(
                        phone + password + key);
                query.setPassword(AES256Encryption.getInstance().encrypt(
                        password, responsePre.getRandom()));
                query.setRandom(md5Key);
                query.setCode(code);
                query.setNick(nick);
            } else {
                response = null;
                return response;
            }
        } catch (AppException ae) {
            response = null;
            return response;
        } catch (Exception ex) {
            response = null;
            return response;
        }

        try {
            response = AppHandler.getInstance().requestRegist(query);

            // Credentials are stored with type normal only when registration succeeded.
            if (response != null && response.isDone()) {
                AppHandler.getInstance().saveLoginConfig(phone, password,
                        "normal");
            }
        } catch (AppException ae) {
            response = null;
        } catch (Exception ex) {
            response = null;
        }
        return response;
    }

    public ResponseLogin login(String phone, String password) {
        return loginByNormal(phone, password, false);
    }

    /**
     * Follows the same pre-request then request pattern as regist. On a relogin the stored config
     * is left as it is, and the response, which may be a failure or null, is passed to
     * checkReLogin. When the login request itself throws, checkReLogin is skipped and null is
     * returned.
     */
    private ResponseLogin loginByNormal(String phone, String password, boolean isReLogin) {
        ResponseLogin response = null;

        RequestLogin query;

        try {
            ResponsePreLogin responPre = AppHandler.getInstance()
                    .requestPreLogin();
            if (responPre != null && responPre.isDone()) {
                Log.e("LoginHandler", "post success 1" + isReLogin);
                query = new RequestLogin();
                query.setKey(phone);

                query.setPassword(AES256Encryption.getInstance().encrypt(
                        password, responPre.getRandom()));
                Log.e("LoginHandler", "post success 2" + isReLogin);
            } else {
                response = null;
                return response;
            }
        } catch (AppException ae) {
            Log.e("LoginHandler", "post failed 1" + isReLogin);
            response = null;

            return response;
        } catch (Exception ex) {
            Log.e("LoginHandler", "post failed 2" + isReLogin);
            response = null;

            return response;
        }

        try {
            response = AppHandler.getInstance().requestLogin(query);
            Log.e("LoginHandler", "post success 3" + isReLogin);
            if (response != null && response.isDone()) {
                if (!isReLogin) {
                    AppHandler.getInstance().saveLoginConfig(phone, password,
                        "normal");
                }
            }
            Log.e("LoginHandler", "post success 4" + isReLogin);
            if (isReLogin) {
                AppHandler.getInstance().checkReLogin(response);
            }
        } catch (AppException ae) {
            response = null;
        } catch (Exception ex) {
            response = null;
        }

        return response;
    }

    /**
     * Makes three server calls: it verifies the code, fetches a random value, then logs in with
     * the user's url id as the key and an encrypted secret built from the WeChat ids. A null code
     * or a null verify response gives null. A verify response that is not done is returned
     * unchanged, so the caller sees the server's answer.
     */
    public ResponseLogin loginByWeixin(String code) {
        ResponseLogin response = null;

        if (code != null) {
            RequestPreWeixin q = new RequestPreWeixin();
            q.setCode(code);

            try {
                ResponseLogin shortResponse = AppHandler.getInstance().requestVerWxLogin(q);

                if (shortResponse != null) {
                    if (shortResponse.isDone()) {
                        ResponsePreLogin responPre = AppHandler.getInstance()
                                .requestPreWXLogin();
                        if (responPre != null && responPre.isDone()) {
                            // The secret is openId and unionid joined by a dot; for example,
                            // openId abc and unionid xyz give abc.xyz. On success it goes to
                            // saveLoginConfig with the url id as a string and type weixin, the
                            // same shape of arguments reLogin takes for weixin.
                            String pwd = String.valueOf(shortResponse.getUser()
                                    .getWeinxinInfo().getOpenId())
                                    + "."
                                    + shortResponse.getUser()
                                    .getWeinxinInfo().getUnionid();
                            int urlId = shortResponse.getUser().getUrlId();

                            RequestWeixinLogin query = new RequestWeixinLogin();
                            query.setKey(urlId);
                            query.setPassword(AES256Encryption
                                    .getInstance().encrypt(pwd,
                                            responPre.getRandom()));

                            response = AppHandler.getInstance()
                                    .requestWeixinLogin(query);

                            if (response != null && response.isDone()) {
                                AppHandler.getInstance().saveLoginConfig(
                                        String.valueOf(urlId), pwd,
                                        "weixin");
                            }
                        } else {
                            response = null;
                        }
                    } else {
                        response = shortResponse;
                    }
                }
            } catch (AppException ae) {
                response = null;
            } catch (Exception ex) {
                response = null;
            }
        }
        return response;
    }

    /**
     * No pre-request is made here. setPassword is called with flag true and, on success, the phone
     * and new password are saved as a normal login.
     */
    public ResponseLogin loginByResetPassword(String phone, String password) {

        ResponseLogin response = null;

        try {
            RequestPassword query = new RequestPassword();
            query.setNewPwd(AES256Encryption.getInstance().encrypt(password,
                    ""));

            response = AppHandler.getInstance().setPassword(query, true);
            if (response != null && response.isDone()) {
                AppHandler.getInstance().saveLoginConfig(phone, password,
                        "normal");
            }
        } catch (AppException ae) {
            response = null;
        } catch (Exception ex) {
            response = null;
        }

        return response;
    }

    /**
     * Both passwords are encrypted the same way and sent with flag false. On success only the
     * stored password is replaced, and the stored login key and type are left alone.
     */
    public ResponseLogin changePassword(String newPassword, String oldPassword) {

        ResponseLogin response = null;

        try {
            RequestPassword query = new RequestPassword();
            query.setNewPwd(AES256Encryption.getInstance().encrypt(newPassword,
                    ""));
            query.setOldPwd(AES256Encryption.getInstance().encrypt(oldPassword,
                    ""));

            response = AppHandler.getInstance().setPassword(query, false);
            if (response != null && response.isDone()) {
                AppHandler.getInstance().saveLoginPassword(newPassword);
            }
        } catch (AppException ae) {
            response = null;
        } catch (Exception ex) {
            response = null;
        }

        return response;
    }

    /**
     * On success the bound phone becomes the stored login key.
     */
    public BaseResponse bindPhone(String phone, String code) {
        BaseResponse response = null;
        try {
            RequestCheckCode query = new RequestCheckCode();

            query.setCode(code);
            query.setMobile(phone);

            response = AppHandler.getInstance().bindPhone(query);

            if (response != null && response.isDone()) {
                AppHandler.getInstance().saveLoginKey(phone);
            }
        } catch (AppException ae) {
            response = null;
        } catch (Exception ex) {
            response = null;
        }
        return response;
    }

    /**
     * type must be non-null. Any value other than normal is treated as weixin, in which case phone
     * carries the decimal url id and password carries the saved secret.
     */
    public ResponseLogin reLogin(String phone, String password, String type) {
        ResponseLogin response;
        if (type.equals("normal")) {
            response = loginByNormal(phone, password, true);
        } else {
            response = reLoginByWeixin(phone, password);
        }
        return response;
    }

    /**
     * A non-numeric urlId makes parseInt throw, which the generic handler catches, so null is
     * returned. Unlike loginByNormal, checkReLogin runs after every login request that did not
     * throw.
     */
    public ResponseLogin reLoginByWeixin(String urlId, String pwd) {
        ResponseLogin response = null;
        RequestWeixinLogin query;
        try {
            ResponsePreLogin responPre = AppHandler.getInstance()
                    .requestPreLogin();
            if (responPre != null && responPre.isDone()) {
                Log.e("LoginHandler", "wei xin post success 1");
                query = new RequestWeixinLogin();
                query.setKey(Integer.parseInt(urlId));
                query.setPassword(AES256Encryption.getInstance().encrypt(pwd,
                        responPre.getRandom()));
                Log.e("LoginHandler", "wei xin post success 2");
            } else {
                response = null;
                return response;
            }
        } catch (AppException ae) {
            response = null;

            return response;
        } catch (Exception ex) {
            response = null;

            return response;
        }

        try {
            response = AppHandler.getInstance().requestWeixinLogin(query);
            Log.e("LoginHandler", "wei xin post success 3");
            AppHandler.getInstance().checkReLogin(response);
        } catch (AppException ae) {
            response = null;
            Log.e("LoginHandler", "wei xin post failed 1");
        } catch (Exception ex) {
            response = null;
            Log.e("LoginHandler", "wei xin post failed 2");
        }

        return response;
    }

    /**
     * The alias is the decimal user id, registered on a background thread.
     */
    public void addAlias(int userId, Context context) {
        String alias = String.valueOf(userId);

        new AddAliasTask(alias, aliasType, context).execute();
    }

    /**
     * Does nothing when not logged in. The alias removed is the current user's url id.
     */
    public void removeAlias(Context context) {
        if (AppHandler.getInstance().isLogin()) {
            UserModel user = AppHandler.getInstance().getUserInfo();
            String alias = String.valueOf(user.getUrlId());

            new removeAliasTask(alias, aliasType, context).execute();
        }
    }

    /**
     * Runs the PushAgent calls in doInBackground, off the main thread. A registered but disabled
     * agent is enabled first. The result is true only when the agent is registered and addAlias
     * reports success; an exception yields false.
     */
    public class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
        PushAgent mPushAgent;
        String alias;
        String aliasType;

        public AddAliasTask(String str1, String str2, Context context) {
            alias = str1;
            aliasType = str2;
            mPushAgent = PushAgent.getInstance(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (mPushAgent.isRegistered()) {
                    if (!mPushAgent.isEnabled()) {
                        mPushAgent.enable();
                    }
                    return mPushAgent.addAlias(alias, aliasType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * The result is not used.
         */
        @Override
        protected void onPostExecute(Boolean result) {

        }
    }

    /**
     * Mirrors AddAliasTask but does not enable the agent. An unregistered agent or an exception
     * yields false.
     */
    public class removeAliasTask extends AsyncTask<Void, Void, Boolean> {
        String alias;
        String aliasType;
        PushAgent mPushAgent;

        public removeAliasTask(String str1, String str2, Context context) {
            alias = str1;
            aliasType = str2;
            mPushAgent = PushAgent.getInstance(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (mPushAgent.isRegistered()) {
                    return mPushAgent.removeAlias(alias, aliasType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }
}
