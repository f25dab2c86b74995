package com.dralaria.airlink.entity;

/**
 * The Airlink filter and video methods read picSourcefile, targetfileDir and targetfileName.
 */
public class AirlinkOption {
	public static enum MediaType {
        AUDIO, VIDEO
	}

	public MediaType mediaType;
	public Airlink.FillterOption fOption;

	/** picture file or video file */
	public String picSourcefile;
	public String videoSourcefile;

	/** audio file that will add to video */
	public String audioSourcefile;

	public String targetfileDir;
	public String targetfileName;

	public Object obj;

	/** video time */
	public int second;
}
