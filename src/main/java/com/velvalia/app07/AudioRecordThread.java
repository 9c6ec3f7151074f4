/*
 * Captures microphone audio at 8000 Hz, mono, 16-bit. Each read of up to 640 bytes is
 * ADPCM-encoded and sent through device.sendData on ioType 2. run() creates and starts the
 * AudioRecord only if device.running was true when run() began, and stops and releases it on exit.
 * stopThread() waits 800 ms before clearing bRunning, so audio captured during that time is still
 * sent, and then joins the thread.
 */
package com.velvalia.app07;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.decoder.util.AdpcmCodec;

class AudioRecordThread extends Thread{
	volatile boolean bRunning = false;
	
	final P2PDevice device;
	byte ioType = 2;
	byte[] recordBuffer;      //640, 40ms data: 16bit pcm  little endian
	int bufSize = 0;
	int frameReadSize = 0;
	int adpcmDataSize = 0;
	/**
	 * Sized 160 because adpcmDataSize is still 0 here; one 640-byte PCM read encodes to 160 bytes.
	 */
	byte[] adpcm_dataBuffer=new byte[adpcmDataSize + 160];
	
	AudioRecordThread(P2PDevice p2pDevice)
	{
		device = p2pDevice;
		recordBuffer =new byte[640];
		adpcm_dataBuffer=new byte[adpcmDataSize + 160];
		ioType = 2;
		bRunning=true; // set before start(), so a stopThread() that comes before the loop is kept
	}
	
	public void stopThread()
	{
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		bRunning=false;
		try{
			if (this.isAlive()) {
				try {
					this.join( );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}catch (NullPointerException e){
		}
		System.out.println("===ThreadIntercom stopThread");
	}
	
	@Override
	public void run()
	{
		// Resets the encoder state to zero so each capture session starts from the same point.
		AdpcmCodec.resetEncoder(0, 0);
		bufSize = AudioRecord.getMinBufferSize(8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord recorder = null;
		if(device.running)
		{
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,8000,
					           AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT, bufSize);
			recorder.startRecording();
		}
		int encodeResult =0;
		while(device.running && bRunning)
		{
			frameReadSize = recorder.read(recordBuffer, 0, recordBuffer.length);
			if(frameReadSize > 0)
			{
				encodeResult = AdpcmCodec.encode(recordBuffer,frameReadSize, adpcm_dataBuffer);
				// ADPCM packs 16-bit PCM 4:1
				device.sendData(device.handle, adpcm_dataBuffer, frameReadSize>>2, encodeResult, ioType);
			}
			if(!bRunning)
				break;	
			try {
				// Sleeps 20 ms between reads; the blocking read of a 640-byte (40 ms) buffer sets
				// the actual pace.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(recorder!=null)
		{
			recorder.stop();
			recorder.release( );
		}
		System.out.println("===ThreadIntercom exit.");
	}
}
