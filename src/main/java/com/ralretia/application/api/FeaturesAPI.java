package com.ralretia.application.api;

import com.ralretia.util.ApiHelper;
import com.google.common.collect.ImmutableMap;
import com.google.protobuf.ExtensionRegistry;

import java.io.IOException;
import java.util.Set;

public class FeaturesAPI extends ApiHelper {
	
	public static ExtensionRegistry registry = ExtensionRegistry.newInstance();
	
	private String serverUrl;
	
	public FeaturesAPI(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	
	/**
	 * This method can be used by the partner to declare (or synchronise)
	 * the content owned by a game by this user.
	 *
	 * @param login
	 * @param passwordHashed
	 * @param features
	 * @param userAgent
	 * @throws IOException
	 * @throws Exception
	 */
	public FeaturesPB.FeaturesResponse grantFeatures(String login, String passwordHashed, Set<String> features, String userAgent) throws IOException, Exception {
		// An empty set sends an empty list.
		String featuresList = new String();
		
		for (String feature : features) {
			featuresList += feature + ",";
		}
		
		// Strips the last ,
		if (!featuresList.isEmpty()) {
			featuresList = featuresList.substring(0, featuresList.length()-1);
		}
		
		return grantFeatures(login, passwordHashed, featuresList, userAgent);
	}

	/**
	 * This method can be used by the partner to declare (or synchronise)
	 * the content owned by a game by this user.
	 *
	 * @param login
	 * @param passwordHashed
	 * @param featuresList
	 * @param userAgent
	 * @return
	 * @throws IOException
	 * @throws Exception
	 */
	public FeaturesPB.FeaturesResponse grantFeatures(String login, String passwordHashed, String featuresList, String userAgent) throws IOException, Exception {
		ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();
		params.put("json", "1");
		// String.valueOf turns a null login or list into the text "null" rather than failing.
		// passwordHashed is not wrapped, so a null throws in the builder.
		params.put("login", String.valueOf(login));
		params.put("password_hash", passwordHashed);
		params.put("feature", String.valueOf(featuresList));
		
		FeaturesPB.FeaturesResponse response = (FeaturesPB.FeaturesResponse) postRequest(serverUrl,
				FeaturesPB.FeaturesResponse.getDefaultInstance(), registry, params.build(), userAgent);

		// Result 1 or 2 becomes IllegalArgumentException and 5 becomes RuntimeException. Every
		// other result, success or not, is returned for the caller to check.
		switch (response.getResult()) {
			case 1:
			case 2:
				throw new IllegalArgumentException(response.getResultStr());
			case 5:
				throw new RuntimeException(response.getResultStr());
		}
		
		return response;
	}
}
