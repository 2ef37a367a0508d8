/*
 * Calls the web site client APIs one after another against the address in the first argument and
 * prints each answer as JSON. The account calls return their answers directly. The store catalogue
 * arrives later, so the main thread waits on a latch that the store's listener counts down, for at
 * most ten seconds.
 */
package com.ralretia.examples;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.protobuf.Message;
import com.ralretia.application.api.CandyStoreAPI;
import com.ralretia.application.api.EmailCheckAPI;
import com.ralretia.application.api.LoginAPI;
import com.ralretia.application.api.SignUpAPI;
import com.ralretia.application.api.UserInfoAPI;
import com.ralretia.util.pbjson.PB2JSON;

/**
 * Signs up a user, checks the email, logs in, reads the user info and fetches the store catalogue
 * from the web site (the stand-in in stubs/), printing each answer. Argument: the site's address,
 * e.g. http://localhost:8080.
 */
public class WebSiteExample {

	public static void main(String[] args) throws Exception {
		// The address is required; without an argument the program stops with
		// ArrayIndexOutOfBoundsException.
		String site = args[0];
		// A new login on each run, since the site keeps its accounts.
		String login = "player" + (System.currentTimeMillis() % 100000);
		String email = login + "@example.org";
		String password = "secret";
		String agent = "ralretia";

		print("Sign-up", new SignUpAPI(site + "/signup").createAccount(login, password, email, "A Player", null,
				new GregorianCalendar(1990, Calendar.MAY, 17).getTime(), null, null, true, null, false, agent, 0, null, "en"));
		print("Email " + email + " in use", new EmailCheckAPI(site + "/emailcheck").isAlreadyUsed(email));
		print("Login", new LoginAPI(site + "/login").login(login, password));
		print("User info", new UserInfoAPI(site + "/userinfo").getInfo(login));

		CountDownLatch fetched = new CountDownLatch(1);
		CandyStoreAPI store = new CandyStoreAPI(site + "/candystore", "en", agent);
		store.register(api -> fetched.countDown());
		// await returns false on timeout, and then the products are not read.
		if (fetched.await(10, TimeUnit.SECONDS)) {
			print("Store catalogue", store.getProducts());
		} else {
			System.out.println("Store catalogue: not fetched (see the log)");
		}
	}

	/**
	 * Every answer is a protobuf Message, written as JSON into a string and printed after its
	 * label.
	 */
	private static void print(String what, Message answer) throws Exception {
		StringWriter json = new StringWriter();
		PB2JSON.protobufToJson(answer, json, false);
		System.out.println(what + ": " + json);
	}

}
