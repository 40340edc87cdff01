/*
 * Wraps an Android MediaPlayer for one sound file and keeps a shared registry, playerMrg, of
 * players that have started and not since been stopped or closed, so static calls can pause,
 * resume or stop them together. The constructor resolves the file, taking absolute paths directly
 * and other names through getFile. getFile copies a missing file out of the game's resource data
 * through the activity's private file output. The constructor then registers this object for
 * buffering, completion, error and prepared events. notifyVM passes each such event to the script
 * callbacks of up to three game VMs. play prepares and starts, and stop and close unregister.
 */
package com.tordetix.droid.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.tordetix.droid.PipActivity;
import com.tordetix.sanguo.GameMain;
import com.tordetix.sanguo.GameWorld;
import com.tordetix.ui.VMGame;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class SoundPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * play, close and the static bulk calls lock this vector while they read or change it.
     */
    public static Vector<SoundPlayer> playerMrg = new Vector<SoundPlayer>();
    public MediaPlayer mediaPlayer;
	File file;
	
	public static boolean phoneCalling = false;//打电话来了鸟
	public static boolean screenChangeOff = false;
	
	public SoundPlayer(String fileName){ 
		
		File f;
		System.out.println("--New SoundPlayerfileName="+fileName);
		// A leading slash marks an absolute path; other names go through getFile. If getFile
		// returns null, the stream throws, the exception is caught and mediaPlayer stays null,
		// which pause, stop and resume check for.
		if(fileName.startsWith("/")){
			f = new File(fileName); 
		}
		else {
			f = getFile(fileName);
		}
		file = f;
		
		try{
			FileInputStream fis = new FileInputStream(f);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(fis.getFD());
			fis.close();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnPreparedListener(this); 
			
		}catch(Exception e){
			System.out.println("--New "+e);}
		
	}
	
	
	public void play(boolean loop)throws IllegalArgumentException, IllegalStateException, IOException{
		synchronized(playerMrg){
			// A player that has played before is stopped first, as prepare needs a stopped player.
			if(playerMrg.contains(this))stop();
			mediaPlayer.setLooping(loop);
			mediaPlayer.prepare();
			mediaPlayer.start();
			System.out.println("----------playerStart-------------");
			// The player is registered once it starts, so the bulk calls below reach it; stop
			// unregisters it, so calling play again adds it once.
			playerMrg.add(this);
			
			// The player was registered before this pause, so it stays in playerMrg and resumeAll
			// later starts it.
			if(phoneCalling)mediaPlayer.pause();
		}
	}
	
	static public void pauseAll(){
		synchronized(playerMrg){
		int c = playerMrg.size();
		// pause leaves each player registered, so resumeAll reaches the same set.
		for(int i =0;i<c;i++)playerMrg.elementAt(i).pause();
		System.out.println("----------playerPause-------------:::"+c);}
	}
	
	static public void stopAll(){
		synchronized(playerMrg){
		int c = playerMrg.size();
		// Counts down because stop removes the player from the vector; counting up would skip the
		// element that shifts into a removed slot.
		for(int i =c-1;i>=0;i--)playerMrg.elementAt(i).stop();
		System.out.println("----------playerStop all-------------:::"+c);}
	}
	
	static public void stopAllMidi(){
		synchronized(playerMrg){
		
		int c = playerMrg.size();
		for(int i =c-1;i>=0;i--)
			if(playerMrg.elementAt(i).file.getName().endsWith("mid")){
				playerMrg.elementAt(i).stop();
			}
		System.out.println("----------playerStop all midi-------------:::"+c);}
	}
	
	static public void resumeAll(){
		synchronized(playerMrg){
		int c = playerMrg.size();
		for(int i =0;i<c;i++)playerMrg.elementAt(i).resume();}
	}
	
	public boolean isLooping(){

		return mediaPlayer.isLooping();
	}
	
	public boolean isPlaying(){
		return mediaPlayer.isPlaying();
	}
	
	
	public void pause(){

		if(mediaPlayer!=null){

			mediaPlayer.pause();
		}
	
	}
	
	/**
	 * A stopped player needs prepare before it starts again, so it leaves playerMrg and the bulk
	 * pause and resume no longer reach it.
	 */
	public void stop(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();}
		playerMrg.remove(this);
	}
	
	public void resume(){
	
		if(mediaPlayer==null)return;
		
			mediaPlayer.start();
	}
	
	public void setVolume(int vol){
		
	}
	
	public int getDuration(){
		return mediaPlayer.getDuration();//ms
	}
	
	public int getCurrentPosition(){//ms
		return mediaPlayer.getCurrentPosition();
	}

	public void seekTo(int position) {
		mediaPlayer.seekTo(position);
	}

	public void reset() {
		mediaPlayer.reset();
	}

	
	public void close(){
			synchronized(playerMrg){
			// After release the MediaPlayer cannot be prepared again, so a closed player is
			// finished.
			mediaPlayer.stop();
			mediaPlayer.release();
			playerMrg.remove(this);
			}
			System.out.println("----------playerClose-------------");
	}
	
	public File getFile(String filename){
    
        File file = new File(PipActivity.baseDir, filename);  
  
        InputStream is = null;  
        FileOutputStream out =null;  
        BufferedOutputStream bos=null;  

        // A file already on disk is returned as is; only a missing one is copied out of the
        // resource data.
        if (!file.exists()) {  
            try {  
                // zip文件资源里查找  
                byte[] data =GameMain.resourceManager.findResource(filename);
                if(data!=null) is =new BufferedInputStream(new ByteArrayInputStream(data));
                
                if (is == null){
                	return null;
                }
                else {  
  
                    file.createNewFile();  
                    // 复制资源到本地磁盘空间中  
                    out = MIDlet.DEFAULT_ACTIVITY.openFileOutput(filename, Context.MODE_PRIVATE);  
                      
                      bos = new BufferedOutputStream(out);  
                    byte[] buf = new byte[8192];  
                    // Copies in 8192-byte chunks until read gives -1 at the end of the data.
                    while (true) {  
                        int numread = is.read(buf);  
                        if (numread <= 0) {  
                            break;  
                        }  
                        bos.write(buf, 0, numread);  
                        bos.flush();  
                    }  
                }  
            } catch (Exception e) {  
                  
                e.printStackTrace();  
                // A failed copy returns null, with the same effect on the constructor as a name
                // absent from the resources.
                file = null;
            }finally{  
                 try {  
                     if(bos!=null){bos.close();} 
                     if(out!=null){out.close();}  
                     if(is!=null){is.close();}  
                 } catch (Exception e) {  
                     e.printStackTrace();  
                 }  
            }  
        }  
        return file;  
    }

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		notifyVM("OnBufferingUpdate",percent,0);
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		notifyVM("OnCompletion",0,0);
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		notifyVM("OnError",what,extra);
		// Returning true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		notifyVM("onPrepared",0,0);
	}
	
	  public void notifyVM(String notifyFuncName, int value0,int value1){
			// Each VM that is present gets the event name, this player as a temporary VM object
			// and the two values, under a lock on that VM; absent VMs are skipped.
			if (GameWorld.instance != null && GameWorld.instance.vm != null)
			{
				synchronized (GameWorld.instance.vm)
				{
					GameWorld.instance.vm.callback(notifyFuncName, new int[]{GameWorld.instance.vm.makeTempObject(this), value0, value1});
				}
			}
			VMGame gameInit = VMGame.getVMGame("game_init");
			if (gameInit != null)
			{
				synchronized (gameInit.getVM())
				{
					gameInit.getVM().callback(notifyFuncName, new int[]{gameInit.getVM().makeTempObject(this), value0, value1});
				}
			}
			VMGame update = VMGame.getVMGame("ui_update");
			if (update != null)
			{
				synchronized (update.getVM())
				{
					update.getVM().callback(notifyFuncName, new int[]{update.getVM().makeTempObject(this), value0, value1});
				}	
			}
	  }
}
