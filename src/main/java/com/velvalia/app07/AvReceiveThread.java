/*
 * Reads the audio and video stream from a PPPP session and hands it to the device's queues. Each
 * pass of run() reads a 4-byte stream header, parses its type and body size, reads the body and
 * reports it through notifyAVData. Audio (type 3) is then pushed into playBuffer and video (type
 * 2) into recvBuffer. readAvData uses reado both as the requested byte count and as an out-flag,
 * where -1 ends the loop, and returns the last read status. Session errors set connectStatus to
 * 5006 and end the loop. On exit the thread clears device.avReceiveThread and, outside playback
 * and still capture, tells the play threads to stop.
 */
package com.velvalia.app07;

import com.p2p.av.AvFrameInfo;
import com.p2p.av.AvStreamHeader;
import com.p2p.pppp_api.PPPP_APIs;

class AvReceiveThread extends Thread
{
	long lastRecvTime = System.currentTimeMillis();
	volatile boolean bReceiving = false;
	
	/**
	 * Receives the assembled header or frame body; readAvData writes into it at increasing
	 * offsets.
	 */
	byte[] recvBuffer = new byte[512000];
	/**
	 * Scratch target for each PPPP_Read; its bytes are then appended to the caller's buffer.
	 */
	byte[] buf= new byte[512000];
	int lengthArray[] =new int[1];
	int reado[] = new  int[1];
	int nStreamIOType=0;
	int nRet=0;
	AvStreamHeader fb= new AvStreamHeader();
	
	final P2PDevice device;
	
	AvReceiveThread(P2PDevice device)
	{
		recvBuffer = new byte[512000]; 
		buf= new byte[512000]; 
		lastRecvTime=  System.currentTimeMillis();
		bReceiving = true; // set before start(), so a stopThread() that comes before run() begins is kept
		lengthArray = new int[1];
		reado = new  int[1] ;
		nStreamIOType = 0;
		fb= new AvStreamHeader();
		this.device = device;
	}
	
	/**
	 * Reads avResends[0] bytes into buffer over as many PPPP_Read calls as needed. lengthArray
	 * carries the remaining count in and the received count out. For example, a 4-byte request
	 * that arrives as 3 bytes and then 1 byte is copied at offsets 0 and 3.
	 */
	int readAvData(int handle, byte ioType, byte[] buffer, int[] avResends, int timeOutMs)
	{
		int nSpeakRightErrCount = 0; 
		int nReSendCount_Terminal=0;
		int nErrCount=0;
		int nTotalReSend=0;
		int nReadCount = -1;
		while( nTotalReSend < avResends[0] )
		{
			lengthArray[0]= avResends[0] - nTotalReSend;
			nReadCount = PPPP_APIs.PPPP_Read(handle, ioType, buf, lengthArray,  timeOutMs);
			System.arraycopy(buf, 0, buffer, nTotalReSend, lengthArray[0] );
			nTotalReSend +=lengthArray[0];
			
			if(bReceiving)
			{
				// While receiving, only a -3 timeout is retried; any other status leaves the loop
				// after that read. After playEndReceived, the fourth timeout in this call sets
				// reado to -1 and returns. On stream type 1, notifyAV(5213) fires on the 11th
				// timeout and on every 10th timeout after that.
				if (nReadCount == -3) 
				{ // read timed out
					if( device.playEndReceived)
					{
						if (nSpeakRightErrCount >= 3) 
						{
							System.out.println("ThreadAVData.run()] readDataFromRemote timeout");
							System.out.println(" playback OM_IOCTRL_RECORD_PLAY_END");
							reado[0] = -1;
							return nReadCount;
						}
						nSpeakRightErrCount++;
					}
				
					if (device.streamType == 1)
					{
						if (nReSendCount_Terminal >= 10 )
						{ 
							device.notifyAV(5213, 0, 0);
							nReSendCount_Terminal=0;
						}
						nReSendCount_Terminal++;
					}
					continue;
				}
			} 
			else 
			{
				// After bReceiving is cleared, a read returning 0 resets nErrCount and reading
				// continues. Two consecutive failures set reado to -2 and return -3.
				if (nReadCount == 0) 
				{
					nErrCount = 0;
				} 
				else 
				{
					nErrCount = nErrCount + 1;
				}
				if (nErrCount < 2) 
					continue;
				reado[0] = -2;
				nReadCount = -3;
			}
			break;
		}
		return nReadCount;
	}

	
	/**
	 * Clearing bReceiving switches readAvData to its shutdown branch. lastRecvTime starts the 3500
	 * ms clock that run() checks before forcing the session closed.
	 */
	public void stopThread()
	{
		bReceiving = false;
		lastRecvTime=  System.currentTimeMillis();
		try
		{
			if (this.isAlive()) 
			{
				try 
				{
					this.join( );
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}		
		System.out.println(" ThreadRecvAVData, 2, stopThread()");   
		}catch (NullPointerException e){
		}						
	}

	@Override
	public void run() 
	{
		super.run();  
		System.out.println("----ThreadRecvAVData going...");
		AvFrameInfo aFrameInfo = new AvFrameInfo();
		
		while(device.running)
		{ 
			// In playback (stream type 3), reading pauses while 50 or more video frames are
			// queued, which lets VideoPlayThread drain them.
			if( (device.streamType == 3) && (  device.recvBuffer.getFrameCount()>= 50) )
			{   // playback: enough frames cached, wait
				try {
					Thread.sleep(45);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				continue;
			}	
			 
			reado[0]  = 4;   // stream header size
			nRet = readAvData(device.handle, device.streamType, recvBuffer, reado, 500);
			
			// reado is set to -1 only by readAvData, after repeated timeouts once playEndReceived
			// is set.
			if(reado[0] == -1)
			{
				break;
			}  
			if( nRet==-13)  
			{ 
				device.connectStatus=5006;
				device.notifyAV(5006, nRet,0);
				System.out.println("ThreadRecvAVData: Session TimeOUT! "+nRet+","+ device.did );
				break;
			}
			if( nRet==-12 )   
			{   
				device.connectStatus=5006;
				device.notifyAV(5006, nRet,0); 
				System.out.println("ThreadRecvAVData: Session Remote Close! "+nRet +","+ device.did );
				break;   
			}   
			if( nRet==-14 ) 
			{     
				device.connectStatus=5006;
				device.notifyAV(5006, nRet,0);   
				System.out.println("ThreadRecvAVData: myself called PPPP_Close! "+nRet);
				break;   
			}   
			if( nRet==-11 )  
			{    
				device.connectStatus=5006;
				device.notifyAV(5006, nRet,0);  
				System.out.println("ThreadRecvAVData: invalid_session! "+nRet); 
				break;       
			}         
			// reado stays at 4 after a header read that was not aborted, and is then reused as the
			// body length for the second read.
			if(reado[0] > 0) 
			{
				fb.parse(recvBuffer);
				nStreamIOType= fb.getStreamType();
				reado[0] = fb.getDataSize();
				// A body larger than the 512000-byte buffers ends the session before it is read.
				if( reado[0] > 512000 ) 
				{
					device.connectStatus=5006;
					device.notifyAV(5006, nRet,0); 
					System.out.println("====ThreadRecvAVData, nRecvSize>512000, nCurStreamIOType="+ nStreamIOType);  
					break;
				}     
				nRet = readAvData(device.handle, device.streamType, recvBuffer, reado, 500);
				if( reado[0] == -1) 
				{
					break;
				}  
				if( nRet==-13)  
				{ 
					device.connectStatus=5006;
					device.notifyAV(5006, nRet,0);
					System.out.println("ThreadRecvAVData: Session TimeOUT! "+device.did);
					break;
				}
				if( nRet==-12 )   
				{   
					device.connectStatus=5006;
					device.notifyAV(5006, nRet,0); 
					System.out.println("ThreadRecvAVData: Session Remote Close! "+ device.did );
					break;   
				}   
				if( nRet==-14 ) 
				{     
					device.connectStatus=5006;
					device.notifyAV(5006, nRet,0);   
					System.out.println("ThreadRecvAVData: myself called PPPP_Close!");
					break;   
				}   
				if( nRet==-11 )  
				{    
					device.connectStatus=5006;
					device.notifyAV(5006, nRet,0);  
					System.out.println("ThreadRecvAVData: invalid_session! "+nRet); 
					break;       
				}         
				if (reado[0] >  0 && device.running && bReceiving)
				{
					device.notifyAVData(nStreamIOType, recvBuffer, reado[0]);        		 
					if (nStreamIOType== 0x03) {  // audio
						device.playBuffer.push(nStreamIOType, recvBuffer,reado[0]);
					} else if (nStreamIOType== 0x02) {  // video
						device.recvBuffer.push(nStreamIOType, recvBuffer,reado[0]);
						// When grabbing a still picture, the loop ends right after the first
						// I-frame (frame flag 0) is queued.
						if( device.getRealPic )  
						{	    	 	 
							aFrameInfo.parse(recvBuffer,0);
							if( aFrameInfo.getFrameFlag() == 0)
								break;
						}	   
					}	             
				}
			}
			// While stopping, a failed read ends the loop after the session's buffer state has
			// been logged.
			if( !bReceiving && ( nRet < 0 ))
			{ 
				int nReadSize[]=new int[1];
				int nWriteSize[]=new int[1];
				int nCheckRet = PPPP_APIs.PPPP_Check_Buffer(device.handle, device.streamType, nReadSize, nWriteSize);
				System.out.println("   ThreadRecvAVData: PPPP_Check_Buffer] ReadSize[0]=" + nWriteSize[0] +", ret="+nCheckRet );        	 
				break;
			}
			if( bReceiving )  
				continue;  
			
			// Outside playback, a stop that has lasted 3500 ms or more force-closes the session.
			// For example, a stop requested 4 s ago while reads still succeed ends here.
			long nExitTickSpan = System.currentTimeMillis() - lastRecvTime;
			System.out.println("....ThreadRecvAVData  nExitTickSpan="+nExitTickSpan);
			if (nExitTickSpan >= 3500 && device.streamType != 3)
			{
				PPPP_APIs.PPPP_ForceClose(device.handle);
				System.out.println("....ThreadRecvAVData  ForceClose.");
				break;
			}
		} 
		
		device.avReceiveThread = null;
		// Still-capture and playback sessions leave the play threads running; otherwise their
		// flags are cleared so they leave their loops.
		if(!device.getRealPic&&(device.streamType != 3))
		{
			try {
				if( device.audioPlayThread!=null)
					device.audioPlayThread.bPlaying = false;
				if( device.videoPlayThread!=null) { 
					device.videoPlayThread.bRunning=false;
				}
			}catch (NullPointerException e){
			}	   		
		}
		
		System.out.println("===ThreadRecvAVData exit."+device.did);
	}	
}
