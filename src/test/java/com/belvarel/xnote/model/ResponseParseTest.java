/*
 * Parses hand-written backend JSON with JsonProvider.parseJson and checks the getters that derive
 * values, not just copied fields. These are plain JUnit tests with no Android runtime.
 */
package com.belvarel.xnote.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvarel.xnote.provider.JsonProvider;

import org.junit.Test;

/** Backend answers parsed through JsonProvider into the classes the app reads them with. */
public class ResponseParseTest {

	@Test
	public void loginAnswerGivesTheUserWithPointAndPermissions() {
		// The user's nick is empty and sex is null, so the assertions below expect the WeChat
		// nickname, and Female for the WeChat sex 2, to take their place.
		String json = "{\"code\":0,\"time\":1700000000,\"data\":{\"user\":{\"id\":123,\"id_code\":\"u123\","
				+ "\"nick\":\"\",\"sex\":null,\"type\":\"mbs\",\"update_time\":42,"
				+ "\"weixin_info\":{\"openid\":\"o1\",\"unionid\":\"n1\",\"nickname\":\"微信名\",\"sex\":2},"
				+ "\"point\":{\"point\":30,\"increment\":5},"
				+ "\"permissions\":{\"count\":2,\"list\":[{\"name\":\"coupon\",\"permission\":\"new\",\"available\":3,\"number_limit\":5},"
				+ "{\"name\":\"community\",\"permission\":\"new\",\"available\":1,\"number_limit\":0}]}}}}";
		ResponseLogin response = JsonProvider.parseJson(json, ResponseLogin.class);

		assertTrue(response.isDone());
		assertEquals(1700000000L, response.getTime());
		UserModel user = response.getUser();
		assertEquals("u123", user.getIdCode());
		assertEquals("微信名", user.getNick());
		assertEquals(GenderType.Female, user.getGender());
		assertEquals(30, user.getPiont().getPoint());
		// Built from type "mbs", id 123, folder 123 % 10 = 3, and update_time 42 as the r value;
		// this matches the backend's avatar path /avt/{type}/{id%10}/{id}.jpg.
		assertEquals("http://dev.app.example/avt/mbs/3/123.jpg?r=42", user.getUrl());
		// The two permission entries differ in available (3 and 1) and number_limit (5 and 0); the
		// test expects 3 for kind 1 and -1 for kind 2.
		assertEquals(3, user.getPermission(1));
		assertEquals(-1, user.getPermission(2));
	}

	@Test
	public void errorAnswersAreNotDone() {
		// Any nonzero code makes isDone false while getCode still reports it.
		BaseResponse wrongPassword = JsonProvider.parseJson("{\"code\":1002}", BaseResponse.class);
		assertFalse(wrongPassword.isDone());
		assertEquals(1002, wrongPassword.getCode());

		// A missing code also counts as not done, and an empty data object leaves the user null.
		ResponseLogin noCode = JsonProvider.parseJson("{\"data\":{}}", ResponseLogin.class);
		assertFalse(noCode.isDone());
		assertNull(noCode.getUser());
	}

	@Test
	public void messagePageKeepsItsTypes() {
		String json = "{\"code\":0,\"time\":99,\"data\":{\"total\":3,\"count\":2,\"list\":["
				+ "{\"id\":1,\"type\":\"art_cmt\",\"content\":\"好\",\"create_time\":5,\"from_user\":{\"id\":7,\"nick\":\"甲\"}},"
				+ "{\"id\":2,\"type\":\"unknown\",\"title\":\"通知\"}]}}";
		ResponseMessage response = JsonProvider.parseJson(json, ResponseMessage.class);

		assertEquals(3, response.getTotal());
		assertEquals(2, response.getCount());
		assertEquals(MessageType.ArtComment, response.getMessages().get(0).getType());
		assertEquals("甲", response.getMessages().get(0).getSender().getNick());
		assertEquals(MessageType.System, response.getMessages().get(1).getType());
	}
}
