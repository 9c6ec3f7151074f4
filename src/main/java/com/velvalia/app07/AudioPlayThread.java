/*
 * Plays received audio. run() waits until the device's playBuffer holds enough frames, then pops
 * one frame at a time and strips its 16-byte header. dev_playAdpcmData then decodes the ADPCM
 * blocks into pcmData and writes them to the device's AudioTrack. While too few frames are queued,
 * run() writes the silent decode_buffer instead, so the track keeps being fed. The first popped
 * frame reopens the audio device at 8000 Hz and seeds the ADPCM decoder from that frame's header.
 * stopThread() clears bPlaying, waits for run() to end, and only then empties playBuffer, so the
 * queue is drained after this thread has stopped popping.
 */
package com.velvalia.app07;

import android.media.AudioTrack;

import com.decoder.util.AdpcmCodec;
import com.p2p.av.AvFrameInfo;

import java.util.Arrays;

class AudioPlayThread extends Thread{
	final P2PDevice device;
	/**
	 * Holds the PCM for one frame: 3200 bytes fits five 160-byte blocks, each decoding to 640
	 * bytes.
	 */
	byte[] pcmData= new byte [80*4*10];
	byte[] decode_buffer= new byte [640];
	AvFrameInfo frameInfo;
	
	volatile boolean bPlaying=false;
	long timeStamp_last;   
	long timeStamp_start;  
	long timeStamp_start2;   
	int g_nCount_Seq=0;
			
	AudioPlayThread(P2PDevice p2pDevice){
		pcmData= new byte [80*4*10];
		decode_buffer = new byte [640];
		device = p2pDevice;
		frameInfo= new AvFrameInfo();
		bPlaying=true; // set before start(), so a stopThread() that comes before run() begins is kept
		timeStamp_last=0;
		timeStamp_start=0;
		timeStamp_start2=0;
		g_nCount_Seq=0;
	}
	
	/**
	 * Only codec 1280 is decoded; any other id writes nothing. Bytes past the last whole 160-byte
	 * block are skipped: for example, dataSize 330 gives blockCount 2 and writes 1280 PCM bytes in
	 * one call.
	 */
	private void dev_playAdpcmData(int handle,int nCodecID, long ts, byte[] data, int dataSize)
	{
		switch(nCodecID)
		{
			case 1280:   // ADPCM
			{
				int blockCount=0;
				int nWriteToDev=0;
				blockCount=dataSize/160;  // 160-byte ADPCM blocks
				for(int i=0;i<blockCount;i++) 
				{
					System.arraycopy(data, i > 0 ? 160 : 0, data, 0, dataSize-i*160); // block i moves to the front
					AdpcmCodec.decode(data,160, decode_buffer);
					System.arraycopy(decode_buffer, 0, pcmData, nWriteToDev, 160*4);
					nWriteToDev+=80*4*2;
				}
				
				device.audioTrack.write(pcmData, 0, nWriteToDev);
			}
			break;
		}
	}
	
	public void stopThread()
	{
		bPlaying=false;
		try{
			System.out.println("   ThreadPlayAudio stopThread. 1,m_bRunning="+device.running+",bPlaying="+bPlaying);
			if (this.isAlive()) {
				try {  
					this.join( );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}catch (NullPointerException e){
		}
		      
		while( !device.playBuffer.isEmpty() )
		{
			device.playBuffer.pop();
		}
		System.out.println("   ThreadPlayAudio stopThread. 2");
	}


	@Override
	public void run()
	{			
		System.out.println("----ThreadPlayAudio going...");
		// Starts at 25 so playback first builds up a cushion of frames. It becomes 1 after each
		// decoded frame, and once the queue falls under 1 it is reset to 25 to rebuild the
		// cushion.
		int minBufferedFrames=25;
		// Stays nonzero until the first frame has been handled, so the audio device setup below
		// runs once per thread.
		int bInitAdio=1;
		
		while(device.running && bPlaying) 
		{ 
			if(device.playBuffer.getFrameCount() <minBufferedFrames) 
			{ 		
				if(minBufferedFrames==1)  
				{ 
					minBufferedFrames=25;
				}
				
				try {
					Thread.sleep(4l);    //4 ms
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Zeroed on each idle pass so the 640 bytes written are silence; decode_buffer is
				// refilled by decoding before it is read again.
				Arrays.fill(decode_buffer, (byte) 0);
	    		if(  ( device.audioTrack != null ) && (device.audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING) )
	    		{
	    			device.audioTrack.write( decode_buffer, 0, decode_buffer.length );
	    		}
	    		continue; 
			} 
			else if (device.playbackPaused&& device.streamType == 3) 
			{   //for playback
				try { 
					Thread.sleep(1*6);
					minBufferedFrames=1; 
				} catch (InterruptedException e) {
					e.printStackTrace();
					minBufferedFrames=1; 
				}
			} 
			else 
			{
				minBufferedFrames=1;		
				byte[] playBuffer=  device.playBuffer.pop();
				if( playBuffer != null )
				{	
		  			frameInfo.parse(playBuffer,0); 
		  			
					if(bInitAdio != 0)
					{ 
						device.stopAudio();     	
			    		boolean bOpen=device.initAudio(8000,0,1); 
			    		if (bOpen) 
			    		{
			    			device.audioTrack.play();
						}
						System.out.println("--initAudioDev(.)="+ bOpen + ",AdpcmPreSample="+ (int) frameInfo.getAdpcmPreSample() + ",AudioIndex="+ frameInfo.getAdpcmIndex());  

						AdpcmCodec.resetDecoder(frameInfo.getAdpcmPreSample(),frameInfo.getAdpcmIndex());
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
						bInitAdio=0;		  				
					}	        
				
					int nDataSize = playBuffer.length-16;
					// strip the 16-byte frame header
					System.arraycopy(playBuffer,16,playBuffer,0, nDataSize); 
					long ts = frameInfo.getTimestamp();
					
					dev_playAdpcmData(device.handle,frameInfo.getCodecId(),ts,playBuffer,nDataSize);
					
					continue;
				}		
			}				
		}
		
		System.out.println("===ThreadPlayAudio exit. 3");
		if( (device.audioTrack!=null) && (device.audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING) )
		{		
			try {
				device.audioTrack.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return; 
			}
			device.audioTrack.flush();
		}
		System.out.println("===ThreadPlayAudio exit. 4");
	}
}
