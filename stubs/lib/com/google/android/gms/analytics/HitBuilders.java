// Stand-in for Google Analytics' hit builders: the members the app calls; a built hit is empty.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.Map;

public class HitBuilders {
	public static class EventBuilder {
		public EventBuilder setCategory(String category) {
			return this;
		}

		public EventBuilder setAction(String action) {
			return this;
		}

		public EventBuilder setLabel(String label) {
			return this;
		}

		public Map<String, String> build() {
			// Empty, where the real builder returns the fields set.
			return Collections.emptyMap();
		}
	}

	public static class AppViewBuilder {
		public Map<String, String> build() {
			return Collections.emptyMap();
		}
	}
}
