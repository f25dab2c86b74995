/*
 * Builds ffmpeg command lines as plain strings and hands each one, with an optional duration, to a
 * native ffmpeg method that returns an int result. The commands filter pictures and videos, turn
 * pictures into videos, crop, rotate, scale, concatenate and grab a frame. Filter presets go
 * through getFillterOption, which turns an enum into either a curves filter backed by an .acv file
 * or a colorchannelmixer matrix. The .acv file is copied from assets on first use. The shared
 * video_bps field sets the video bitrate in each command that uses it, so changing it affects
 * later calls. Progress percentages reach the listener set with setOnAirlink through
 * callbackProgress.
 */
package com.dralaria.airlink.entity;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.talnenix.kangy.KanGYApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class Airlink {

    /**
     * Filter presets; NORMAL has no case in getFillterOption and so yields a null filter string.
     */
    public static enum FillterOption {
        NORMAL, ACV1, ACV2, ALIEN_BURN, AMARO, CALIFORNIA_GOLD_RUSH, GRAY, NEW_HOLLYWOOD, RISE, SEPIA
    }

    /**
     * Progress listener; callbackProgress forwards each percentage to it.
     */
    public interface IAirlink {
        void notifyPercentageChanged(int percentage);
    }

    static {
        // Both libraries load once, when the class initializes, before any native ffmpeg call can
        // run; a missing library throws UnsatisfiedLinkError at that point.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("airlink");
    }

    Context mContext;
    /**
     * Bitrate in kilobits as text, appended with a k suffix; e.g. "3000" becomes -b:v 3000k.
     */
    public String video_bps = "3000";

    public Airlink(Context cot) {
        mContext = cot;
    }

    private String getFillterOption(FillterOption fOption) {
        String fileName = null;
        String option = null;
        int type = -1;// 0 acv,1 Colorchannelmixer,-1 other option,

        // fileName holds an asset file name for type 0, or a colon-separated coefficient list for
        // ffmpeg's colorchannelmixer for type 1; NORMAL falls to default, leaving type -1 and the
        // result null.
        switch (fOption) {
            case ACV1:
                fileName = "acv1.acv";
                type = 0;
                break;

            case ACV2:
                fileName = "acv2.acv";
                type = 0;
                break;

            case ALIEN_BURN:
                fileName = "alien_burn.acv";
                type = 0;
                break;

            case AMARO:
                fileName = "1.1165:0:0:0:0:1.1165:0:0:0:0:1.1165";
                type = 1;
                break;

            case CALIFORNIA_GOLD_RUSH:
                fileName = "california_gold_rush.acv";
                type = 0;
                break;

            case GRAY:
                type = 1;
                fileName = ".3:.4:.3:0:.3:.4:.3:0:.3:.4:.3";
                break;

            case NEW_HOLLYWOOD:
                fileName = "new_hollywood.acv";
                type = 0;
                break;

            case RISE:
                type = 1;
                fileName = "1.4:0:0:0:0:1.4:0:0:0:0:1.0718";
                break;

            case SEPIA:
                type = 1;
                fileName = "0.3588:0.7044:0.1368:0.0:0.2990:0.5870:0.1140:0.0:0.2392:.4696:0.0912";
                break;

            default:
                break;
        }

        // For a curves preset the .acv file is copied into the filter directory first, so psfile
        // can find it; e.g. ACV1 yields curves=psfile=<FILTER_DIR>/acv1.acv.
        if (type == 0) {
            checkACV(KanGYApplication.FILTER_DIR, fileName);
            option = "curves=psfile=" + KanGYApplication.FILTER_DIR +"/"+ fileName;
        }
        else if (type == 1) {
            // The coefficient list is passed verbatim, e.g. GRAY yields
            // colorchannelmixer=.3:.4:.3:0:... as written above.
            option = "colorchannelmixer=" + fileName;
        }
        return option;
    }

    /**
     * picture filter
     */
    public int picFillterOption(FillterOption fOption, AirlinkOption option) {
        // The preset is resolved first; picFillter then checks that the source exists before it
        // builds the command.
        String fillterValue = getFillterOption(fOption);
        return picFillter(fillterValue, option);
    }

    /**
     * Resolves the enum and delegates to the private String overload of the same name, which
     * returns -1 when the source file is missing.
     */
    public int videoFillter(FillterOption fOption, AirlinkOption option) {
        String fillterValue = getFillterOption(fOption);
        return videoFillter(fillterValue, option);
    }

    public int vMakeVideo(AirlinkOption pfOption) {
        FillterOption fOption = pfOption.fOption;
        String picSourcefile = pfOption.picSourcefile;
        String audioSourcefile = pfOption.audioSourcefile;
        String targetfileDir = pfOption.targetfileDir;
        String targetfileName = pfOption.targetfileName;
        int second = pfOption.second;
        // Audio presence decides the input order and whether trim and fade options are added; with
        // audio, the audio file becomes input 0, ahead of the picture.
        int audioMode = TextUtils.isEmpty(audioSourcefile) ? 0 : 1;
        File file = new File(targetfileDir);
        // mkdirs runs before the trailing slash is stripped and returns false when the directory
        // already exists, so the log line only marks a new directory.
        if (file.mkdirs()) {
            Log.i(TAG, "Create dir " + targetfileDir);
        }
        // Strips one trailing slash so that the later dir + "/" + name join does not double it;
        // e.g. /a/b/ becomes /a/b.
        int index = targetfileDir.lastIndexOf("/");
        if (index == targetfileDir.length() - 1) {
            targetfileDir = targetfileDir.substring(0, index);
        }

        String filterValue = getFillterOption(fOption);
        StringBuffer cmdBuff = new StringBuffer();
        cmdBuff.append("ffmpeg -y");
        if (audioMode != 0) {
            cmdBuff.append(" -i ");
            cmdBuff.append(audioSourcefile);
        }
        cmdBuff.append(" -i ");
        cmdBuff.append(picSourcefile);
        // NORMAL gives null, so -vf is left out and the picture passes through unfiltered; the
        // "null" check also covers a value that was turned into text.
        if (!TextUtils.isEmpty(filterValue) && !"null".equals(filterValue)) {
            cmdBuff.append(" -vf ");
            cmdBuff.append(filterValue);
        }
        if (audioMode != 0) {
            // Trims to second seconds and fades the audio out over the last 3; with second 10 this
            // appends -ss 0 -t 10 ... afade=t=out:st=7:d=3.
            cmdBuff.append(" -ss 0 -t ");
            cmdBuff.append(second);
            cmdBuff.append(" -acodec libfdk_aac");
            cmdBuff.append(" -af afade=t=out:st=");
            // 3 seconds fade out
            cmdBuff.append((second - 3));
            cmdBuff.append(":d=3");
        }
        // The rate is capped at 3000k with a 6000k buffer, whatever video_bps says, while -b:v
        // takes its target from video_bps.
        cmdBuff.append(" -maxrate 3000k -bufsize 6000k ");
        cmdBuff.append(" -b:v " + video_bps + "k ");
        cmdBuff.append(targetfileDir + "/" + targetfileName);

        String cmd = cmdBuff.toString();
        Log.d(TAG, "picFillter() cmdBuff->" + cmd);

        // second is passed as the total duration to the native call; the one-argument overload
        // passes 0 instead.
        return ffmpeg(cmd, second);
    }

    public int cropMedia(String videoInPath, String videoOutPath,int video_duration) {
        // Defaults to a 480x480 crop; ffmpeg's crop filter centres the area when no x:y offset is
        // given.
        return cropMedia(videoInPath, videoOutPath, 480, 480,video_duration);
    }

    public int cropMedia(String videoInPath, String videoOutPath, int width, int height,int video_duration) {
        String cmdBuff = "ffmpeg -y -i " + videoInPath + " -b:v " + video_bps + "k" + " -vf crop=" + width + ":" + height
                + " " + videoOutPath;
        return ffmpeg(cmdBuff,video_duration);
    }

    /**
     * transpose=1 rotates 90 degrees clockwise, and the portrait option leaves input that is
     * already portrait unrotated.
     */
    public int rotate(String infilePath, String outfilePath,int video_duration) {
        String cmdBuff = "ffmpeg -y -i " + infilePath + " -b:v " + video_bps + "k -vf transpose=1:portrait"
                + " " + outfilePath;
        return ffmpeg(cmdBuff,video_duration);
    }
    public int rotateAndCrop(String infilePath, String outfilePath,int croppedWidth,int croppedHeight,int video_duration) {
        // Clears the stream's rotate metadata so that players do not rotate again after transpose
        // has turned the pixels, then crops the rotated frame.
        String cmdBuff = "ffmpeg -y -i " +infilePath+" -b:v " + video_bps + "k -metadata:s:v rotate='0' -vf transpose=1:portrait,crop="+croppedWidth+":"+croppedHeight+" "+outfilePath;
        return ffmpeg(cmdBuff,video_duration);
    }
    public int rotateCropScale(String infilePath, String outfilePath,int cropWidth ,int cropHeight ,int scaleWidth,int scaleHeight,int video_duration,boolean isfrontCamera){
        String cmdBuff="";
        // Front camera input turns counter-clockwise (transpose=2) and other input clockwise
        // (transpose=1); both then crop before scaling, so the crop sizes refer to the rotated
        // frame and scale sets the final size.
        if (isfrontCamera) {
            cmdBuff = "ffmpeg -y -i " +infilePath+" -b:v " + video_bps + "k -metadata:s:v rotate='0' -filter_complex transpose=2:portrait,crop="+cropWidth+":"+cropHeight+",scale=w="+scaleWidth+":h="+scaleHeight+" "+outfilePath;
        }else{
            cmdBuff = "ffmpeg -y -i " +infilePath+" -b:v " + video_bps + "k -metadata:s:v rotate='0' -filter_complex transpose=1:portrait,crop="+cropWidth+":"+cropHeight+",scale=w="+scaleWidth+":h="+scaleHeight+" "+outfilePath;
        }
        return ffmpeg(cmdBuff,video_duration);
    }
    public int videoTransform(String sourcePath, String targPath,int video_duration){
        // Re-encodes at video_bps with no filter; the target path's extension picks the container.
        String cmdBuff="ffmpeg -y -i "+sourcePath+" -b:v " + video_bps + "k"+" "+targPath;
        return ffmpeg(cmdBuff,video_duration);
    }

    public int pic2video(String sourcepath,String outpath){
        // -r 0.3 before -i sets the input frame rate, so each picture lasts about 3.3 seconds.
        String cmd = "ffmpeg -y -r 0.3 -i "+sourcepath+" "+outpath;
        return ffmpeg(cmd);
    }

    /**
     * 图片转视频，失败时返回 null
     */
    public String pic2video(String sourcepath,String outDir,String videoName){
        // No separator is inserted, so outDir must end with one; e.g. /a/ plus v.mp4 gives
        // /a/v.mp4. Any nonzero native result maps to null.
        String outpath = outDir + videoName;
        String cmd = "ffmpeg -y -r 1 -i "+sourcepath+" "+outpath;
        int result = ffmpeg(cmd);
        if(result != 0){
            return null;
        }else {
            return outpath;
        }
    }

    public int pic2video2(String sourcepath,String musicpath,String outpath){
        // The output is cut to 3 seconds, with AAC audio and MPEG-4 video.
        String cmd = "ffmpeg -y -r 1 -i "+sourcepath+" -i "+musicpath+" -t 3 -c:a libfdk_aac -c:v mpeg4 "+outpath;
        return ffmpeg(cmd);
    }

    public int pic2video3(String sourcepath,String musicpath,String outpath){
        // -loop 1 repeats the single picture without end, so -t 1 is what stops the output at one
        // second.
        String cmd = "ffmpeg -y -loop 1 -i "+sourcepath+" -i "+musicpath+" -t 1 -c:a libfdk_aac -c:v mpeg4 "+outpath;
        return ffmpeg(cmd);
    }

    public String mediaConcatvideo(String input1path,String input2path,String outpath){
        // Both inputs are read at one frame per second; concat joins the video streams only (a=0),
        // so input audio is dropped.
        String cmd = "ffmpeg -y -r 1 -i " + input1path + " -r 1 -i " + input2path + " -filter_complex concat=n=2:v=1:a=0 " + outpath;
        int result = ffmpeg(cmd);
        if(result != 0){
            return null;
        }else{
            return outpath;
        }
    }

    public String picsConcatVideo(String[] pics, String outpath){
        if (pics == null) {
            return null;
        }
        int length = pics.length;
        StringBuffer input = new StringBuffer();
        // Each picture becomes its own input, and n in the concat filter equals the array length;
        // e.g. two pictures give -i p0 -i p1 ... concat=n=2:v=1 with -an.
        for(int i = 0; i < length; i++){
            input.append(" -i ");
            input.append(pics[i]);
        }
        String cmd = "ffmpeg -y" + input.toString() + " -filter_complex concat=n=" + length + ":v=1 -an " + outpath;
        int result = ffmpeg(cmd);
        if(result != 0){
            return null;
        }else {
            return outpath;
        }
    }

    /**
     * @return -1 if the source file does not exist, otherwise the ffmpeg result
     */
    private int picFillter(String fillter, AirlinkOption pfOption) {
        String picSourcefile = pfOption.picSourcefile;
        String targetfileDir = pfOption.targetfileDir;
        String targetfileName = pfOption.targetfileName;

        // Returns -1 before any ffmpeg call when the source is missing; existsFile also creates
        // the target directory.
        if (!existsFile(picSourcefile, targetfileDir)) {
            return -1;
        }
        StringBuffer cmdBuff = new StringBuffer();
        cmdBuff.append("ffmpeg -y -i ");
        cmdBuff.append(picSourcefile);
        cmdBuff.append(" -vf ");
        cmdBuff.append(fillter);
        cmdBuff.append(" ");
        cmdBuff.append(targetfileDir);
        cmdBuff.append("/");
        cmdBuff.append(targetfileName);

        String cmd = cmdBuff.toString();
        Log.d(TAG, "picFillter() cmdBuff->" + cmd);

        return ffmpeg(cmd);
    }

    private int videoFillter(String fillter, AirlinkOption pfOption) {
        String picSourcefile = pfOption.picSourcefile;
        String targetfileDir = pfOption.targetfileDir;
        String targetfileName = pfOption.targetfileName;

        if (!existsFile(picSourcefile, targetfileDir)) {
            return -1;
        }
        StringBuffer cmdBuff = new StringBuffer();
        cmdBuff.append("ffmpeg -y -i ");
        cmdBuff.append(picSourcefile);
        cmdBuff.append(" -vf ");
        cmdBuff.append(fillter);
        cmdBuff.append(" ");
        // Same cap and bitrate options as vMakeVideo, so filtered videos are encoded at video_bps.
        cmdBuff.append(" -maxrate 3000k -bufsize 6000k ");
        cmdBuff.append(" -b:v " + video_bps + "k ");
        cmdBuff.append(targetfileDir);
        cmdBuff.append("/");
        cmdBuff.append(targetfileName);

        String cmd = cmdBuff.toString();
        Log.d(TAG, "picFillter() cmdBuff->" + cmd);

        return ffmpeg(cmd);
    }

    /**
     * get from video  frist pic
     * @param sourcepath
     * @param targpath
     */
    public int getVideoFristFrame(String sourcepath,String targpath){
        // -ss after -i seeks by decoding, then -vframes 1 writes a single image through the image2
        // muxer.
        String cmd = "ffmpeg -i "+sourcepath+" -y -f  image2  -ss 00:00:0.001 -vframes 1  "+targpath;
        Log.d(TAG, "getVideoFristFrame()->" + cmd);
        return ffmpeg(cmd);
    }

    /**
     * Also creates targetDir as a side effect, and returns true even if that creation fails, since
     * only the source is checked.
     */
    private boolean existsFile(String sourceSrc, String targetDir) {
        File target = null;
        File file = new File(sourceSrc);
        if (!file.exists()) {
            Log.e(TAG, sourceSrc + " not exists.");
            return false;
        }
        target = new File(targetDir);
        if (target.mkdirs()) {
            Log.i(TAG, "Create dir " + targetDir);
        }
        return true;
    }

    /**
     * Copies assets/fillter/<name> only when the file is absent, so an existing file is never
     * overwritten. Errors are logged and swallowed; a partly written file is removed, to be copied again.
     */
    private void checkACV(String filterDirPath, String filterName) {
        File filterDir = new File(filterDirPath);
        if (!filterDir.exists()) {
            filterDir.mkdirs();
            Log.i(TAG, "create dir " + filterDirPath);
        }

        File file = new File(filterDirPath + "/" + filterName);
        if (!file.exists()) {
            AssetManager am = mContext.getAssets();
            InputStream inStream = null;
            OutputStream fs = null;
            try {
                // Reads from the assets fillter folder; if the asset cannot be opened, the
                // IOException lands in the catch below.
                inStream = am.open("fillter/" + filterName);
                fs = new BufferedOutputStream(new FileOutputStream(file));

                int len = -1;
                byte[] buf = new byte[1024];

                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((len = inStream.read(buf)) != -1) {
                    fs.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, e.getMessage());
                file.delete();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed close may leave buffered bytes unwritten, so the file is
                        // deleted and copied afresh on the next call.
                        file.delete();
                    }
                }
            }
        }

    }

    private void videoConnection(List<File> fileList, String saveFileName) throws IOException {
        File mFile = new File(saveFileName);

        if (!mFile.exists()) {
            mFile.createNewFile();
        }
        // FileOutputStream truncates the target, so the result holds just the listed files' bytes,
        // joined raw in list order with no container handling.
        FileChannel mFileChannel = new FileOutputStream(mFile).getChannel();
        for (File f : fileList) {
            FileChannel inFileChannel = new FileInputStream(f).getChannel();
            inFileChannel.transferTo(0, inFileChannel.size(), mFileChannel);
            inFileChannel.close();
        }
        mFileChannel.close();
    }

    /**
     * Passes 0 as the total duration, for callers that supply none.
     */
    private int ffmpeg(String cmdstr) {
        return ffmpeg(cmdstr, 0);
    }

    public int testWav2mp3(String wavpath, String outpath) {
        String cmd = "ffmpeg -i " + wavpath + " -acodec mp3 " + outpath;
        return ffmpeg(cmd);
    }

    /**
     * Implemented in the loaded native libraries; takes the whole command line as one string and
     * the duration as the caller passes it.
     */
    private native int ffmpeg(String cmdstr, int totalduratoin);

    private String TAG = "Airlink";

    /**
     * Drops the value when no listener is set.
     */
    public void callbackProgress(int percentage) {
        if (mIAirlink != null) {
            mIAirlink.notifyPercentageChanged(percentage);
        }
    }

    private IAirlink mIAirlink;

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnAirlink(IAirlink mIAirlink) {
        this.mIAirlink = mIAirlink;
    }

}
