/*
 * Content provider that keeps recent search queries for the platform's search suggestions;
 * AUTHORITY must match the authority it is registered under, and DATABASE_MODE_QUERIES stores the
 * query line only.
 */
package com.jalleto.customer.tool;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionSampleProvider extends SearchRecentSuggestionsProvider {

	public final static String AUTHORITY = "com.jalleto.customer.tool.SearchSuggestionSampleProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;


	public SearchSuggestionSampleProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
