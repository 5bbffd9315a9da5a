/*
 * Decodes the first track of an audio file into raw PCM with MediaExtractor and MediaCodec and
 * hands the samples to native methods that write a WAVE file. DecodeFile feeds compressed samples
 * into the codec and drains decoded output in the same loop. It creates the WAV header before the
 * first non-empty chunk, appends each chunk, and updates the header once decoding ends. listCodecs
 * describes the device's codecs, and setChannelCount reads a file's channel count.
 */
package atc.alcopro.android;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class JFileDecoder
{
    public static native void PutReportData(byte[] data, int size, boolean flag);
    public static native void CleanReportData();
    public static native void CreateWaveFileHeader(int sampleRate, int channelCount, String path);
    public static native void WriteWaveFile(String path, byte[] data, int size);
    public static native void UpdateWaveFileHeader(String path);

    public static void DecodeFile(String path, String path_to)
    {
        MediaExtractor extractor = new MediaExtractor();
        // A failure to open the source is only logged, so the format checks below must stop the
        // method.
        if(path != null) {
            try {
                extractor.setDataSource(path);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        int channel_count = 0;
        int sample_rate = 0;
        MediaFormat format = null;
        String mime = null;
        try {
            // Only track 0 is read. A missing key throws and is only logged, and fields read
            // before it keep their values, so sample_rate or channel_count can stay 0 while
            // decoding still goes ahead.
            format = extractor.getTrackFormat(0);
            mime = format.getString(MediaFormat.KEY_MIME);
            sample_rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channel_count = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            long duration = format.getLong(MediaFormat.KEY_DURATION);
            int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // A source that is not audio stops here, and the extractor is released before returning.
        if(format == null || mime == null || !mime.startsWith("audio/")) {
            extractor.release();
            return;
        }
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
            extractor.release();
            return;
        }
        // No output surface, no crypto and flag 0, so the codec is configured as a decoder that
        // writes into ByteBuffers.
        codec.configure(format, null, null, 0);
        codec.start();
        // Buffer arrays from the index-based API, and the output array is fetched again on
        // INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] ibuf = codec.getInputBuffers();
        ByteBuffer[] obuf = codec.getOutputBuffers();
        extractor.selectTrack(0);
        int iidx = 0, oidx = 0;
        int emptyCnt = 0;
        boolean ieos = false;
        boolean oeos = false;
        boolean wheader = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while(!oeos) {
            // Bounds the loop after input end-of-stream: emptyCnt is reset whenever output carries
            // data, and on the eleventh pass in a row without data the loop exits even if the
            // codec never flags end-of-stream.
            if(ieos && emptyCnt++ >= 10) break;
            if(!ieos) {
                // Waits up to 1000 microseconds, then retries on the next pass if no input buffer
                // is free.
                iidx = codec.dequeueInputBuffer(1000);
                if (iidx >= 0) {
                    int size = extractor.readSampleData(ibuf[iidx], 0);
                    if (size < 0) {
                        // signal end of stream to the codec
                        size = 0;
                        ieos = true;
                    }
                    // Every sample is queued with presentation time 0, and the last one carries
                    // the end-of-stream flag with size 0.
                    codec.queueInputBuffer(iidx, 0, size, 0, ieos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    // Advances only while samples remain, so the extractor is not moved past the
                    // end.
                    if (!ieos) extractor.advance();
                }
            }
            oidx = codec.dequeueOutputBuffer(info, 1000);
            if(oidx >= 0) {
                if(info.size > 0) emptyCnt = 0;
                ByteBuffer buf = obuf[oidx];
                // Copies info.size bytes out of the codec buffer before it is returned to the
                // codec with releaseOutputBuffer.
                byte[] chunk = new byte[info.size];
                buf.get(chunk);
                buf.clear();
                if(chunk.length > 0) {
                    // The header is created once, just before the first decoded data is written.
                    if(wheader == false) {
                        CreateWaveFileHeader(sample_rate, channel_count, path_to);
                        wheader = true;
                    }
                    WriteWaveFile(path_to, chunk, chunk.length);
                }
                codec.releaseOutputBuffer(oidx, false);
                // The end-of-stream flag on output is the normal way out of the loop.
                if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    oeos = true;
                }
            }
            else if(oidx == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                obuf = codec.getOutputBuffers();
            }

        }
        extractor.release();
        if (codec != null) {
            codec.stop();
            codec.release();
        }
        // Runs after the codec is released to finish the header, even when no data chunk was
        // written.
        UpdateWaveFileHeader(path_to);

    }


    /**
     * Builds lines such as "1. name type1 type2 " followed by a blank line, numbering from 1 and
     * including both encoders and decoders.
     */
    public static String listCodecs() {
        String info = "";
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String name = codecInfo.getName();
            boolean isEncoder = codecInfo.isEncoder();
            String[] types = codecInfo.getSupportedTypes();
            String types_str = "";
            for(String type : types) {
                types_str += type + " ";
            }
            info += (i + 1) + ". " + name + " " + types_str + "\n\n";
        }
        return info;
    }

    /**
     * Returns the channel count of track 0, or 0 when the source or its format cannot be read;
     * exceptions are only logged.
     */
    public static int setChannelCount(String path) {
        int channel_count = 0;
        MediaExtractor extractor = new MediaExtractor();
        if(path != null) {
            try {
                extractor.setDataSource(path);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        try {
            MediaFormat format = extractor.getTrackFormat(0);
            channel_count = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        extractor.release();
        return channel_count;
    }
}
