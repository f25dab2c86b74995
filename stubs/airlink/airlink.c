/*
 * Stand-in for libairlink.so, the JNI library behind com.dralaria.airlink.entity.Airlink:
 * its ffmpeg(String cmd, int duration) runs Debian's /usr/bin/ffmpeg with the command's
 * words (split on blanks, a leading "ffmpeg" word dropped, -y added so it never prompts,
 * only errors logged, stdin from /dev/null) and returns ffmpeg's exit status (-1 if it could not be run).
 * The encoder word libfdk_aac, which the real library's bundled ffmpeg has and Debian's lacks,
 * is handed on as Debian's own AAC encoder, aac.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

#define FFMPEG_PATH "/usr/bin/ffmpeg"

extern char **environ;

JNIEXPORT jint JNICALL
Java_com_dralaria_airlink_entity_Airlink_ffmpeg(JNIEnv *env, jobject thiz, jstring cmdstr, jint duration)
{
	(void) thiz;
	(void) duration;
	if (cmdstr == NULL)
		return -1;
	const char *utf = (*env)->GetStringUTFChars(env, cmdstr, NULL);
	if (utf == NULL)
		return -1;
	char *cmd = strdup(utf);
	(*env)->ReleaseStringUTFChars(env, cmdstr, utf);
	if (cmd == NULL)
		return -1;

	size_t max = strlen(cmd) / 2 + 6;
	char **argv = calloc(max, sizeof(char *));
	if (argv == NULL) {
		free(cmd);
		return -1;
	}
	/* -y is a global option, so it goes first and the command's own -y is dropped */
	int argc = 0;
	argv[argc++] = "ffmpeg";
	argv[argc++] = "-y";
	argv[argc++] = "-hide_banner";
	argv[argc++] = "-loglevel";
	argv[argc++] = "error";
	char *save = NULL;
	for (char *w = strtok_r(cmd, " \t\r\n", &save); w != NULL; w = strtok_r(NULL, " \t\r\n", &save)) {
		if ((argc == 5 && strcmp(w, "ffmpeg") == 0) || strcmp(w, "-y") == 0)
			continue;
		argv[argc++] = strcmp(w, "libfdk_aac") == 0 ? "aac" : w;
	}
	argv[argc] = NULL;

	posix_spawn_file_actions_t fa;
	posix_spawn_file_actions_init(&fa);
	posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", O_RDONLY, 0);
	pid_t pid;
	int status = -1;
	if (posix_spawn(&pid, FFMPEG_PATH, &fa, NULL, argv, environ) == 0) {
		int ws;
		pid_t r;
		while ((r = waitpid(pid, &ws, 0)) < 0 && errno == EINTR)
			;
		if (r == pid && WIFEXITED(ws))
			status = WEXITSTATUS(ws);
	}
	posix_spawn_file_actions_destroy(&fa);
	free(argv);
	free(cmd);
	return status;
}
