package com.velrevia.mynepal1.adapter;

/**
 * Opens the tapped video's link, as a headline's.
 */
public class VideoItemClickListener extends NewsItemClickListener {
}
