/*
 * Decodes queued H.264 video and delivers pictures. run() initialises the codec under
 * P2PDevice.lock, then pops frames from device.recvBuffer and passes each one to dev_playVideo.
 * dev_playVideo skips frames until the first I-frame, decodes into frameData, copies the RGB565
 * result into the vbmp bitmap and hands it to notifyPicture. Outside still capture, it sleeps so
 * that each frame appears no earlier than its device timestamp, measured from the first decoded
 * frame. The codec is uninitialised when the loop ends, and stopThread() empties recvBuffer only
 * after the thread has exited.
 */
package com.velvalia.app07;

import android.graphics.Bitmap;

import com.decoder.util.H264Codec;
import com.p2p.av.AvFrameInfo;

import java.nio.ByteBuffer;

class VideoPlayThread extends Thread{	
	final P2PDevice device;
	
	private final int nDelayMaxCount=10;
	private final int nDelayMaxCount_Buffer=nDelayMaxCount-4;
	
	volatile boolean bRunning=false;

	long lastSpeedTime = 0;
	AvFrameInfo frameInfo;
	boolean bNeedI_Frame = true;
	int[] decodeInfo = new int[4];
	
	/**
	 * Holds one decoded RGB565 picture; 1843200 bytes is 1280×720 pixels at 2 bytes per pixel.
	 */
	byte frameData[] = new byte[1843200];  // decoded RGB565 frame
	int VideoWidth =0;
	int VideoHeight=0;
	int nSize_YUV=0;	
	ByteBuffer buf;
	
	/**
	 * Starts at 640×480 and is replaced whenever the decoder reports a different width.
	 */
	Bitmap vbmp=Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
	
	VideoPlayThread(P2PDevice p2pDevice) 
	{
		device = p2pDevice;
		lastSpeedTime=0;
		frameInfo= new AvFrameInfo();
		bRunning=true; // set before start(), so that a stop that comes before run() is kept
		
		bNeedI_Frame=true;
		
		decodeInfo = new int[4];  
		
		buf=ByteBuffer.wrap(frameData); 
		
		VideoWidth =0;
		VideoHeight=0;
		nSize_YUV=0;	
		
		vbmp=Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
	}
	
	
	long timeStamp_start2;   
	long nCurTime2 = 0;
	long timeStamp_start;  
	long timeStamp_last; 
	
	/**
	 * Handles one queued frame: the 16-byte header is parsed first, then dropped by shifting the
	 * payload to the front of data.
	 */
	private void dev_playVideo(int handle ,byte[] data){ 
		frameInfo.parse(data,0);
		long nCurTime=System.currentTimeMillis();

		// Reports frame rate, size and frame count every 3000 ms, and on every call while still
		// waiting for an I-frame.
		if( (nCurTime-lastSpeedTime > 3000) || bNeedI_Frame)
		{
			lastSpeedTime = nCurTime;  
			
			device.notifyAV(5111,frameInfo.getFrameRate(), device.sessionMode);
			device.notifyAV(5112,VideoWidth,VideoHeight);
			device.notifyAVStatus(5114,0,frameInfo.getFrameCount());
					
		} 
		
		switch(frameInfo.getCodecId()) 
		{
			case 3:    // H.264
			// A negative InitCodec result from run() means no frame is decoded at all.
			if(P2PDevice.codecInitResult < 0)
				break;
			if (bNeedI_Frame) 
			{  // wait for the first I-frame
				if (frameInfo.getFrameFlag()!=0) 
				{  //0-I Frame
					break;
				}
				bNeedI_Frame = false;   
			}
			int nSize_In=frameInfo.getDataSize();
			int nLen=-1;
			System.arraycopy(data, 16, data, 0, data.length-16 ); 
					
			// H264Decode consumes nLen bytes per call. The remainder is shifted to the front and
			// decoded again until nothing is left or the decoder returns a negative value.
			while( nSize_In>0) 
			{
				nLen=H264Codec.H264Decode(frameData, data, nSize_In, decodeInfo);
				if( nLen < 0)
					break;
				if (!device.running || !bRunning) 
						break;
				
				if(decodeInfo[0] > 0) 
				{
					
					// A new width reallocates the bitmap and rewraps frameData to width×height×2
					// bytes; for 1280×720 that is 1843200 bytes.
					if ((decodeInfo[2] > 0)  && (decodeInfo[2]!= VideoWidth)) 
					{
						if(VideoWidth!=0)
						{
							H264Codec.H264Decode(frameData, data, nSize_In, decodeInfo);
						}
						VideoWidth=decodeInfo[2];
						VideoHeight=decodeInfo[3];
						nSize_YUV=VideoWidth*VideoHeight*2; 
						vbmp=null;
						vbmp=Bitmap.createBitmap(VideoWidth, VideoHeight, Bitmap.Config.RGB_565);
						buf=ByteBuffer.wrap(frameData, 0, nSize_YUV);
						device.notifyAV(5112,VideoWidth,VideoHeight); 
					}

					long ts = frameInfo.getTimestamp();
					nCurTime2=System.currentTimeMillis();
					// The first decoded frame sets the pair of reference times that pacing
					// compares against.
					if(timeStamp_start==0 || timeStamp_start2==0) 
					{
						timeStamp_start=ts;
						timeStamp_start2= nCurTime2;
					}

					if(  (nCurTime2 < timeStamp_start2)  ||  (ts < timeStamp_start) )
					{
						// clock went backwards: restart the reference points
						timeStamp_start=ts;
						timeStamp_start2=nCurTime2;
					}
					
					// In playback, a repeated device timestamp is advanced by 45 so that such
					// frames are still spaced apart.
					if( (device.streamType == 3)  && (ts ==  timeStamp_last) ) 
					{
						ts+=45;
					}
					timeStamp_last=ts;
					// This is how far the frame runs ahead of the wall clock. For example, ts 2000
					// after start with 1500 ms elapsed gives 500, so about 500 one-millisecond
					// sleeps follow; a negative value means no wait.
					long interval_stamp = ts - timeStamp_start - (nCurTime2-timeStamp_start2);  
					
					// pace playback to the device timestamps
					if ((!device.getRealPic) && (interval_stamp < 3000) ) 
					{
						for(int i=0;i<interval_stamp;i++)
						{
							if ((!device.running) || (!bRunning)) 
							{
									break;
							}
							try 
							{
								Thread.sleep(1);
							} catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
						}
					}
					buf=ByteBuffer.wrap(frameData, 0, nSize_YUV);
					vbmp.copyPixelsFromBuffer(buf); 	
					device.notifyPicture(vbmp);  
				}
				else 
				{
					System.out.println(" FrmFlag="+ frameInfo.getFrameFlag() +",Dec_Fail nCurDevTimeStamp="+ frameInfo.getTimestamp()+",nDiffCurDevTimeStamp="+ ( frameInfo.getTimestamp() - timeStamp_start) +
							",nDiffLocalTimeStamp="+(nCurTime2 - timeStamp_start2) +  ", getNum="+device.recvBuffer.getFrameCount() );
				}
        nSize_In-=nLen;
        if( nSize_In >0 ) 
            System.arraycopy(data, nLen, data, 0, nSize_In );
        else 
            nSize_In=0;
                	
        if ((!device.running) || (!bRunning)) 
							break;
			}
			break;
		}		
	}
	
	
	public void stopThread()
	{
		bRunning=false;
		System.out.println(" ThreadPlayVideo, 1, stopThread()");
		
		try{
			if (this.isAlive()) 
			{
				try {  
					this.join( );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}		
			System.out.println(" ThreadPlayVideo, 2, stopThread()");   
		}catch (NullPointerException e){
		}
		// Emptied after the join, so this thread is no longer popping while the queue is cleared.
		while( !device.recvBuffer.isEmpty() )
		{
			device.recvBuffer.pop();
		}
		
	}
	

    @Override
    public void run()
    {
    	super.run();
    	System.out.println("----ThreadPlayVideo going...");

	    	// Holding P2PDevice.lock for the whole loop means only one instance decodes at a time;
	    	// a second thread waits here until the first one has uninitialised the codec.
	    	synchronized (P2PDevice.lock){
	    		P2PDevice.codecInitResult = H264Codec.InitCodec((byte) 1);  
	    		buf.clear();
	    	
	    		while(device.running && bRunning) 
	    		{ 
	    			if(!device.recvBuffer.isEmpty()) 
	    			{
	    				// While playback is paused, timeStamp_start is cleared so that pacing
	    				// re-anchors when playback resumes.
	    				if (device.playbackPaused&& device.streamType == 3) 
	    				{ //for playback
	    					timeStamp_start=0;
	    					try 
	    					{ 
	    						Thread.sleep(1*6);
	    					} catch (InterruptedException e) 
	    					{
	    						e.printStackTrace();
	    					}
	    					continue; 
	    				} 
	    				if  (lastSpeedTime==0)
	    				{    							
	    					lastSpeedTime=System.currentTimeMillis();
	    				}
				
	    				byte[] decf = device.recvBuffer.pop();
	    				if(decf!=null) 
	    				{
	    					dev_playVideo(device.handle, decf);    			
	    				}
	    				continue;
	    			} 
	    			// buffer is empty
	    			if(device.playEndReceived && device.streamType == 3)
	    			{ 
	    				device.notifyAV(5211,0,0);
	    				break;  
	    			} 
	    			try 
	    			{ 
	    				Thread.sleep(4);    //4 ms
	    			} catch (InterruptedException e) 
	    			{
	    				e.printStackTrace();
	    			} 
	    		}

	    		H264Codec.UninitCodec();
	    	}
	    	System.out.println("===ThreadPlayVideo exit. H264Codec" );
    }
}
