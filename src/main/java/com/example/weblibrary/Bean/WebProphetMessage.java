package com.example.weblibrary.Bean;

/**
 * A preset message for the chat screen; Gson turns each one into the JSON that the page shows.
 */
public class WebProphetMessage {
}
