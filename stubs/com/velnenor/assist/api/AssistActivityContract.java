package com.velnenor.assist.api;

/**
 * Stand-in for the assist app's API, which is not served: only the context category that this app
 * sends to the assist app and checks in TipsActivity.
 */
public class AssistActivityContract {

    public enum ContextCategory {
        CATEGORY_MEDIA_VIBRATION("media_vibration");

        public final String name;

        ContextCategory(String name) {
            this.name = name;
        }
    }
}
