/* Stand-in for libffmpeg.so, the ffmpeg build that Airlink loads before libairlink: empty, since libairlink.so runs Debian's /usr/bin/ffmpeg. */
