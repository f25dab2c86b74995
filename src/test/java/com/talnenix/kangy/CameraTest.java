/*
 * Drives the camera, preview and upload activities against the stub server. It uses real ffmpeg
 * and ffprobe at /usr/bin to make source media and to measure the results. It also calls Airlink's
 * media commands and XZip directly. Each test makes its inputs in a fresh temporary folder with
 * make. Results are checked by size, by codec names and by mean colour from rgb. The activities
 * are linked by reading the intent each one starts and building the next one from it, with path
 * and type extras.
 */
package com.talnenix.kangy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talnenix.kangy.activity.LoginActivity;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.activity.PhotographActivity;
import com.talnenix.kangy.activity.PreviewActivity;
import com.talnenix.kangy.activity.UploadActivity;
import com.talnenix.kangy.fragment.dynamic.DynamicFragment;
import com.talnenix.kangy.utils.XZip;
import com.dralaria.airlink.entity.Airlink;
import com.dralaria.airlink.entity.AirlinkOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Camera, preview with filters, upload a post; Airlink's commands and XZip. */
public class CameraTest extends AppTestBase {

	/**
	 * The folder is fresh for each test and removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cameraTakesPhotoOrRecordsVideoIntoPreview() {
		// Registers cameras with facing 0 and 1, so the switch button has a second camera to open.
		for (int i = 0; i < 2; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(i, info);
		}
		MainActivity main = startApp();
		click(main, R.id.btn_photograph);
		PhotographActivity cam = (PhotographActivity) open(main, PhotographActivity.class);
		click(cam, R.id.btn_camera_switch);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		click(cam, R.id.radio_video);
		View next = cam.findViewById(R.id.btn_record_next);
		assertEquals(View.VISIBLE, next.getVisibility());
		// next before anything is recorded: nothing opens
		assertFalse(next.isEnabled());
		click(cam, R.id.btn_record_next);
		assertNull(shadowOf(cam).getNextStartedActivity());
		// Two presses of the shutter in video mode are what enable the next button.
		click(cam, R.id.btn_camera);
		click(cam, R.id.btn_camera);
		assertTrue(next.isEnabled());
		click(cam, R.id.btn_record_next);
		Intent video = shadowOf(cam).getNextStartedActivity();
		// The test treats type 2 as video and type 1 as photo. The path must be
		// TMP_DIR/video_<digits>.mp4.
		assertEquals(2, video.getIntExtra("type", 0));
		assertTrue(video.getStringExtra("path").matches(KanGYApplication.TMP_DIR + "/video_\\d+\\.mp4"));

		// A freshly set up activity is in photo mode. One press writes the picture into TMP_DIR,
		// starts PreviewActivity and finishes the camera.
		cam = Robolectric.buildActivity(PhotographActivity.class).setup().get();
		click(cam, R.id.btn_camera);
		Intent photo = shadowOf(cam).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(1, photo.getIntExtra("type", 0));
		assertTrue(new File(photo.getStringExtra("path")).getParent().equals(KanGYApplication.TMP_DIR));
		assertTrue(new File(photo.getStringExtra("path")).exists());
		assertTrue(cam.isFinishing());

		cam = Robolectric.buildActivity(PhotographActivity.class).setup().get();
		click(cam, R.id.btn_exit);
		assertTrue(cam.isFinishing());
	}

	@Test
	public void photoFiltersChangeThePictureAndFirstCellRestoresIt() throws Exception {
		// A one-frame 320x240 picture of a single colour, made by ffmpeg's lavfi source.
		String src = make("src.jpg", "-f", "lavfi", "-i", "color=c=0x4080b0:s=320x240", "-frames:v", "1");
		// the curve files are in place from the app's start
		assertTrue(new File(KanGYApplication.FILTER_DIR, "new_hollywood.acv").length() > 0);
		PreviewActivity p = preview(src, 1);
		GridView grid = p.findViewById(R.id.gv_filter);
		int[] orig = rgb(src);
		// The loop starts at cell 1, because cell 0 hands on the source unchanged (checked at the
		// end).
		for (int i = 1; i < grid.getAdapter().getCount(); i++) {
			// The cell's label makes each failure message name its filter.
			String name = text(grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_filter));
			pick(grid, i);
			assertNotNull(name, ((ImageView) p.findViewById(R.id.iv_preview_photo)).getDrawable());
			String out = nextPath(p);
			assertEquals(name, KanGYApplication.TMP_DIR, new File(out).getParent());
			int[] c = rgb(out);
			// The three channel differences must sum to more than 6. For example, (100,100,100)
			// against (103,102,102) sums to 7 and passes.
			assertTrue(name + " " + Arrays.toString(c), Math.abs(c[0] - orig[0]) + Math.abs(c[1] - orig[1]) + Math.abs(c[2] - orig[2]) > 6);
			// For the Gray cell, the channels must lie within 6 of each other.
			if (name.equals("Gray")) {
				assertTrue(Arrays.toString(c), Math.abs(c[0] - c[1]) < 6 && Math.abs(c[1] - c[2]) < 6);
			}
		}
		pick(grid, 0);
		assertEquals(src, nextPath(p));
	}

	@Test
	public void videoFilterRunsWithLoadingAndFirstCellRestores() throws Exception {
		// A one-second 160x120 clip in yuv420p, so the preview can play it as video.
		String src = make("src.mp4", "-f", "lavfi", "-i", "color=c=0x4080b0:s=160x120:d=1", "-pix_fmt", "yuv420p");
		PreviewActivity p = preview(src, 2);
		VideoView video = p.findViewById(R.id.vv_preview_video);
		assertEquals(View.VISIBLE, video.getVisibility());
		// Cell 6 is the filter whose output the check below expects to be grey.
		pick(p.findViewById(R.id.gv_filter), 6);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The loading dialog shows while the filter runs. waitFor idles the looper until it hides.
		waitFor(() -> !loading.isShowing());
		// The video view plays the filtered file, and next hands on that same file.
		String out = shadowOf(video).getVideoPath();
		assertEquals(out, nextPath(p));
		int[] c = rgb(out);
		assertTrue(Arrays.toString(c), Math.abs(c[0] - c[1]) < 6 && Math.abs(c[1] - c[2]) < 6);
		pick(p.findViewById(R.id.gv_filter), 0);
		assertEquals(src, nextPath(p));
		assertEquals(src, shadowOf(video).getVideoPath());
	}

	@Test
	public void uploadPostsAndMainShowsItFirstOnDynamicTab() throws Exception {
		// Main is set up before the preview and then paused and stopped, so it waits in the
		// background as it would behind the camera flow.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		String src = make("up.jpg", "-f", "lavfi", "-i", "testsrc=s=320x320", "-frames:v", "1");
		PreviewActivity p = preview(src, 1);
		mc.pause().stop();
		click(p, R.id.btn_next);
		UploadActivity up = (UploadActivity) open(p, UploadActivity.class);
		assertNotNull(((ImageView) up.findViewById(R.id.iv_thumb)).getDrawable());
		click(up, R.id.btn_post);
		// Without a login, posting opens LoginActivity. After loginAs, the same press gets as far
		// as the missing-description toast.
		assertEquals(LoginActivity.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());
		loginAs("13800000001");
		click(up, R.id.btn_post);
		assertEquals("添加一点描述吧.", toast());
		GridView labels = up.findViewById(R.id.gv_label);
		pick(labels, 3);
		// A picked label's text turns white.
		assertEquals(Color.WHITE, ((TextView) labels.getAdapter().getView(3, null, labels).findViewById(R.id.tv_label)).getCurrentTextColor());
		// nanoTime makes the content unique, so the list check below finds this post and not an
		// older one.
		String content = "camera " + System.nanoTime();
		type(up, R.id.et_content, content);
		click(up, R.id.btn_post);
		waitFor(up::isFinishing);
		assertTrue(p.isFinishing());

		// Resuming main after the upload must show the dynamic tab, with the new post first.
		MainActivity main = mc.start().resume().get();
		assertTrue(current(main) instanceof DynamicFragment);
		ListView list = current(main).getView().findViewById(R.id.lv_post);
		waitFor(() -> list.getAdapter().getCount() > 0
				&& text(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_content)).equals(content));
		// Page 1 of the server's feed has the newest post first. Its category must be the one
		// picked with label 3.
		com.google.gson.JsonObject post = call("/Feed/lists", "page", "1").getAsJsonArray("_data").get(0).getAsJsonObject();
		assertEquals("旅行", post.get("cate").getAsString());
		String thumb = post.getAsJsonArray("attach_list").get(0).getAsString();
		// Swapping the thumbnail suffix for .jpg gives the full upload, which must match the
		// source byte for byte.
		try (InputStream in = new URL(thumb.replace("_thumb.jpg", ".jpg")).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(src).toPath()), in.readAllBytes());
		}
		// the server's rules: a known category, a file
		String token = KanGYApplication.token;
		// Direct calls test the server's own rules: cate_id 99 is unknown, and a post without a
		// file is refused.
		assertEquals("分类不存在", call("/Feed/post", "token", token, "type", "1", "cate_id", "99", "content", "x").get("error_msg").getAsString());
		assertEquals("请选择要上传的文件", call("/Feed/post", "token", token, "type", "1", "cate_id", "1", "content", "x").get("error_msg").getAsString());
	}

	@Test
	public void airlinkCommandsGiveFfmpegsOwnResult() throws Exception {
		// Inputs are a one-second 640x480 test pattern at 5 fps, a 320x240 still, and a
		// four-second sine wave.
		String v = make("v.mp4", "-f", "lavfi", "-i", "testsrc=s=640x480:d=1:r=5", "-pix_fmt", "yuv420p");
		String jpg = make("p.jpg", "-f", "lavfi", "-i", "color=c=0x4080b0:s=320x240", "-frames:v", "1");
		String wav = make("a.wav", "-f", "lavfi", "-i", "sine=d=4");
		String d = tmp.getRoot() + "/";
		Airlink a = new Airlink(RuntimeEnvironment.getApplication());
		// The int-returning commands give 0 when ffmpeg succeeds.
		assertEquals(0, a.cropMedia(v, d + "c.mp4", 1));
		assertEquals(0, a.cropMedia(v, d + "c2.mp4", 320, 200, 1));
		assertEquals(0, a.rotate(v, d + "r.mp4", 1));
		assertEquals(0, a.rotateAndCrop(v, d + "rc.mp4", 400, 400, 1));
		assertEquals(0, a.rotateCropScale(v, d + "f.mp4", 480, 480, 240, 240, 1, true));
		assertEquals(0, a.rotateCropScale(v, d + "b.mp4", 480, 480, 120, 120, 1, false));
		assertEquals(0, a.videoTransform(v, d + "t.mp4", 1));
		assertEquals(0, a.getVideoFristFrame(v, d + "first.jpg"));
		assertEquals(0, a.pic2video(jpg, d + "pv.mp4"));
		// Sizes are listed in call order. rotate turns 640x480 into 480x640, and videoTransform
		// and the first frame keep 640x480.
		assertEquals("480x480 320x200 480x640 400x400 240x240 120x120 640x480 640x480 320x240",
				size(d, "c.mp4", "c2.mp4", "r.mp4", "rc.mp4", "f.mp4", "b.mp4", "t.mp4", "first.jpg", "pv.mp4"));
		// The string-returning commands give the output path on success and null on a missing
		// source.
		assertEquals(d + "pv2.mp4", a.pic2video(jpg, d, "pv2.mp4"));
		assertEquals(d + "cat.mp4", a.mediaConcatvideo(d + "pv.mp4", d + "pv2.mp4", d + "cat.mp4"));
		assertEquals(d + "pics.mp4", a.picsConcatVideo(new String[] { jpg, jpg }, d + "pics.mp4"));
		assertEquals(0, a.testWav2mp3(wav, d + "a.mp3"));
		assertTrue(new File(d + "cat.mp4").length() > 0 && new File(d + "pics.mp4").length() > 0 && new File(d + "a.mp3").length() > 0);
		// a missing source: null, and nothing written
		assertNull(a.pic2video(d + "none.jpg", d, "pv3.mp4"));
		assertNull(a.mediaConcatvideo(d + "none.mp4", v, d + "cat2.mp4"));
		assertNull(a.picsConcatVideo(null, d + "pics2.mp4"));
		assertFalse(new File(d + "pv3.mp4").exists() || new File(d + "cat2.mp4").exists());

		AirlinkOption o = new AirlinkOption();
		o.fOption = Airlink.FillterOption.GRAY;
		o.picSourcefile = jpg;
		// The test does not create out/, so vMakeVideo must create it before writing into it.
		o.targetfileDir = d + "out/";
		o.targetfileName = "m.mp4";
		o.second = 3;
		assertEquals(0, a.vMakeVideo(o));
		int[] c = rgb(d + "out/m.mp4");
		assertTrue(Arrays.toString(c), Math.abs(c[0] - c[1]) < 6 && Math.abs(c[1] - c[2]) < 6);
		// with music: the picture's video carries the sound as AAC
		o.audioSourcefile = wav;
		o.targetfileName = "ma.mp4";
		assertEquals(0, a.vMakeVideo(o));
		// vMakeVideo with music writes h264 and aac, while pic2video2 writes mpeg4 and aac.
		assertEquals("h264 aac", streams(d + "out/ma.mp4"));
		assertEquals(0, a.pic2video2(jpg, wav, d + "pm.mp4"));
		assertEquals("mpeg4 aac", streams(d + "pm.mp4"));
		o.picSourcefile = d + "none.jpg";
		// A missing picture makes picFillterOption return -1.
		assertEquals(-1, a.picFillterOption(Airlink.FillterOption.SEPIA, o));
	}

	@Test
	public void xzipZipsAndUnzipsButSkipsEntriesOutsideTheFolder() throws Exception {
		// One file holds UTF-8 Chinese text and the other holds 5000 zero bytes.
		File a = tmp.newFile("a.txt"), b = tmp.newFile("b.bin");
		Files.write(a.toPath(), "甲乙".getBytes("UTF-8"));
		Files.write(b.toPath(), new byte[5000]);
		File zip = new File(tmp.getRoot(), "z.zip");
		XZip.zipFiles(new ArrayList<>(Arrays.asList(a, b)), zip);
		File out = tmp.newFolder("out");
		XZip.unZipFiles(zip, out + "/");
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(out, "a.txt").toPath()));
		assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(out, "b.bin").toPath()));
		// Rewrites the zip by hand with four entries: a path that climbs above the target folder,
		// a plain file, a folder entry, and a file inside a folder.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("../evil.txt"));
			z.write(1);
			z.putNextEntry(new ZipEntry("ok.txt"));
			z.write(2);
			z.putNextEntry(new ZipEntry("dir/"));
			z.putNextEntry(new ZipEntry("sub/in.txt"));
			z.write(3);
		}
		XZip.unZipFiles(zip, out + "/");
		// Nothing may be written next to out in the temporary root.
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		assertTrue(new File(out, "ok.txt").exists());
		// a folder entry and a file in a folder are both extracted
		assertTrue(new File(out, "dir").isDirectory());
		assertArrayEquals(new byte[] { 3 }, Files.readAllBytes(new File(out, "sub/in.txt").toPath()));
	}

	private PreviewActivity preview(String path, int type) {
		// The same path and type extras that the camera puts on its intent.
		Intent i = new Intent().putExtra("path", path).putExtra("type", type);
		return Robolectric.buildActivity(PreviewActivity.class, i).setup().get();
	}

	private static Activity open(Activity from, Class<? extends Activity> cls) {
		// Checks that the started intent targets cls, then builds the activity from that intent so
		// its extras carry over.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static void pick(GridView grid, int i) {
		// Clicks the cell with a freshly made view from the adapter, passing i as both position
		// and id.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	/** The file that next hands on to UploadActivity. */
	private static String nextPath(PreviewActivity p) {
		click(p, R.id.btn_next);
		return shadowOf(p).getNextStartedActivity().getStringExtra("path");
	}

	private String make(String name, String... args) throws Exception {
		String out = new File(tmp.getRoot(), name).getPath();
		// -y overwrites and -v error keeps the output quiet. The output path goes last, and ffmpeg
		// must exit with 0. inheritIO shows ffmpeg's errors in the test output.
		List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-y", "-v", "error"));
		cmd.addAll(Arrays.asList(args));
		cmd.add(out);
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
		return out;
	}

	/** Each file's video size, WIDTHxHEIGHT, by ffprobe. */
	private static String size(String dir, String... names) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			// csv=s=x:p=0 prints a bare "640x480" without keys.
			sb.append(sb.length() > 0 ? " " : "").append(probe(dir + n, "-select_streams", "v:0", "-show_entries",
					"stream=width,height", "-of", "csv=s=x:p=0"));
		}
		return sb.toString();
	}

	/** A file's streams' codec names, in order. */
	private static String streams(String path) throws Exception {
		// Two streams print as "h264\naac", which becomes "h264 aac".
		return probe(path, "-show_entries", "stream=codec_name", "-of", "csv=p=0").replace('\n', ' ');
	}

	/** What ffprobe prints of a file with these options, trimmed. */
	private static String probe(String path, String... options) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffprobe", "-v", "error"));
		cmd.addAll(Arrays.asList(options));
		cmd.add(path);
		Process p = new ProcessBuilder(cmd).start();
		// Stdout is read fully before waitFor, so a full pipe cannot stall the process.
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	/** The mean colour (r, g, b) of a picture or a video's first frame. */
	static int[] rgb(String path) throws Exception {
		// Scaling to 1x1 with area averaging leaves the mean colour. Raw rgb24 output of one frame
		// is then exactly 3 bytes.
		Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-i", path, "-vf", "scale=1:1:flags=area",
				"-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
		byte[] b = p.getInputStream().readAllBytes();
		p.waitFor();
		assertEquals(path, 3, b.length);
		// & 255 turns Java's signed bytes into 0–255, so byte -128 becomes 128.
		return new int[] { b[0] & 255, b[1] & 255, b[2] & 255 };
	}
}
