/*
 * Keeps an off-screen image as the frame buffer and copies it to the full screen on every paint,
 * then draws a horizontal shake, a grid wipe and an alpha fade over it. Each paint advances every
 * running effect by one step, so effect speed follows the repaint rate. Image banks (frames) must
 * be allocated before sprite or tile layers can be linked to them by index, and each layer is
 * bound to the buffer that exists when it is allocated. Key events are folded into bit masks:
 * pressed and released bits build up until a take call clears them, while held bits follow each
 * press and release. Save data lives in record 1 of one record store.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas {
	public int cellWidth,cellHeight,blockWidth,blockHeight,offsetX,offsetY;
	public int patternColor;
	public int transitionType;
	public int fadeMode,fadeColor,fadeAlpha;
	private int heldKeys,pressedKeys,releasedKeys;
	public int frameCount;
	public ImageBank[] frames;
	public int spriteLayerCount;
	public SpriteBatch[] spriteLayers;
	public int tileLayerCount;
	public TileLayer[] tileLayers;
	public int orientation;
	public int bufferWidth,bufferHeight;
	public Image buffer;
	public Graphics bufferGraphics;
	public DirectGraphics directBuffer;
	/**
	 * Static, so the shake is shared by all instances; paint counts shakeTimer down by one per
	 * frame.
	 */
	public static int shakeTimer,shakeAmount;
	public boolean wipeActive,fadeActive;
	GameCanvas(){
		cellWidth=0;
		cellHeight=0;
		blockWidth=0;
		blockHeight=0;
		offsetX=0;
		offsetY=0;
		patternColor=0;
		transitionType=0;
		fadeMode=0;
		fadeColor=0;
		fadeAlpha=0;
		heldKeys=0;
		pressedKeys=0;
		releasedKeys=0;
		frameCount=0;
		frames=null;
		spriteLayerCount=0;
		spriteLayers=null;
		tileLayerCount=0;
		tileLayers=null;
		orientation=0;
		bufferWidth=0;
		bufferHeight=0;
		buffer=null;
		bufferGraphics=null;
		directBuffer=null;
		wipeActive=false;
		fadeActive=false;
		this.createBuffer(getWidth(),getHeight());
	}
	/**
	 * Type 1 starts the blocks at full cell size and paint shrinks them, while type 2 starts them
	 * at zero and grows them. With 8x8 cells, type 1 draws sizes 8 down to 1 and type 2 draws 0 up
	 * to 7, each over 8 frames. Any other type keeps the old block size, draws once and ends.
	 */
	public void startWipe(int cellW,int cellH,int type,int color){
		this.cellWidth=cellW;
		this.cellHeight=cellH;
		this.offsetX=0;
		this.offsetY=0;
		this.patternColor=color;
		this.wipeActive=true;
		this.transitionType=type;
		switch(this.transitionType){
		case 0:
		default:
			break;
		case 1:
			this.blockWidth=this.cellWidth;
			this.blockHeight=this.cellHeight;
			break;
		case 2:
			this.blockWidth=0;
			this.blockHeight=0;
			break;
		}
	}
	/**
	 * Mode 1 raises alpha from 0 by 32 a frame (0..224, ending at 256), and mode 2 lowers it from
	 * 255 (255..31, ending at -1), so both take 8 frames. Other modes keep the old alpha and draw
	 * once.
	 */
	public void startFade(int mode,int color){
		this.fadeActive=true;
		this.fadeMode=mode;
		this.fadeColor=color;
		switch(this.fadeMode){
		case 0:
		default:
			break;
		case 1:
			this.fadeAlpha=0;
			break;
		case 2:
			this.fadeAlpha=255;
			break;
		}
	}
	/**
	 * Red fills the low byte, green bits 8-15 and blue bits 16-23, so r=1, g=2, b=3 gives
	 * 0x030201. The addition acts as OR only while each part is within 0..255.
	 */
	public int toRgb(int r,int g,int b){
		return(r+(g<<8)+(b<<16));
	}
	/**
	 * Leaves heldKeys and any wipe or fade state untouched. The fill methods use bufferGraphics,
	 * so a buffer must be created again before they are called.
	 */
	public void reset(){
		this.pressedKeys=0;
		this.releasedKeys=0;
		this.frameCount=0;
		this.frames=null;
		this.spriteLayerCount=0;
		this.spriteLayers=null;
		this.tileLayerCount=0;
		this.tileLayers=null;
		this.orientation=0;
		this.bufferWidth=0;
		this.bufferHeight=0;
		this.buffer=null;
		this.bufferGraphics=null;
		this.directBuffer=null;
	}
	public void recreateBuffer(){
		this.directBuffer=null;
		this.bufferGraphics=null;
		this.buffer=null;
		this.bufferWidth=getWidth();
		this.bufferHeight=getHeight();
		this.buffer=Image.createImage(this.bufferWidth,this.bufferHeight);
		this.bufferGraphics=this.buffer.getGraphics();
		this.directBuffer=DirectUtils.getDirectGraphics(this.bufferGraphics);
	}
	public void createBuffer(int w,int h){
		this.directBuffer=null;
		this.bufferGraphics=null;
		this.buffer=null;
		this.bufferWidth=w;
		this.bufferHeight=h;
		this.buffer=Image.createImage(w,h);
		this.bufferGraphics=this.buffer.getGraphics();
		this.directBuffer=DirectUtils.getDirectGraphics(this.bufferGraphics);
	}
	/**
	 * A count of zero or less leaves frames null but stores the count. Any assign call then
	 * returns early, because no frameId can pass its range check.
	 */
	public void allocateFrames(int count){
		this.frames=null;
		this.frameCount=count;
		if(count<=0){
			return;
		}
		this.frames=new ImageBank[count];
		for(int i=0;i<count;i++){
			this.frames[i]=new ImageBank();
		}
	}
	public void allocateSpriteLayers(int count){
		this.spriteLayers=null;
		this.spriteLayerCount=count;
		if(count<=0){
			return;
		}
		this.spriteLayers=new SpriteBatch[count];
		for(int i=0;i<count;i++){
			this.spriteLayers[i]=new SpriteBatch();
			this.spriteLayers[i].setImage(this.buffer);
		}
	}
	/**
	 * Indices outside either range are ignored without any signal.
	 */
	public void assignSpriteLayer(int layerPos,int frameId){
		if(layerPos<0||layerPos>=this.spriteLayerCount||frameId<0||frameId>=this.frameCount){
			return;
		}
		this.spriteLayers[layerPos].setBank(this.frames[frameId]);
	}
	public void allocateTileLayers(int count){
		this.tileLayers=null;
		this.tileLayerCount=count;
		if(count<=0){
			return;
		}
		this.tileLayers=new TileLayer[count];
		for(int i=0;i<count;i++){
			this.tileLayers[i]=new TileLayer();
			this.tileLayers[i].setImage(this.buffer);
		}
	}
	public void assignTileLayer(int layerPos,int frameId){
		if(layerPos<0||layerPos>=this.tileLayerCount||frameId<0||frameId>=this.frameCount){
			return;
		}
		this.tileLayers[layerPos].setBank(frames[frameId]);
	}
	public void fillRgb(int r,int g,int b){
		this.bufferGraphics.setColor(r,g,b);
		this.bufferGraphics.fillRect(0,0,this.bufferWidth,this.bufferHeight);
	}
	public void fillArgb(int argb){
		// Graphics.setColor(int) uses only the low 24 bits, so any alpha byte in argb has no
		// effect.
		this.bufferGraphics.setColor(argb);
		this.bufferGraphics.fillRect(0,0,this.bufferWidth,this.bufferHeight);
	}
	/**
	 * Drawing order is: black clear when shaking, then the buffer, then the wipe grid, then the
	 * fade, so the fade covers everything else.
	 */
	public void paint(Graphics g){
		int xShake=0;
		DirectGraphics dg=DirectUtils.getDirectGraphics(g);
		// screen shake: alternate the horizontal offset every frame
		if(GameCanvas.shakeTimer>0){
			// Even timer values shift right and odd values shift left. For example, a timer of 3
			// with an amount of 4 gives -4, +4, -4 and then stops; the black fill covers the strip
			// the shifted image leaves bare.
			if(GameCanvas.shakeTimer%2==0){
				xShake=GameCanvas.shakeAmount;
			}else{
				xShake= -GameCanvas.shakeAmount;
			}
			g.setColor(0);
			g.fillRect(0,0,getWidth(),getHeight());
			GameCanvas.shakeTimer--;
		}
		dg.drawImage(buffer,0+xShake,0,Graphics.TOP|Graphics.LEFT,orientation);
		if(this.wipeActive){
			// The extra column and row cover a partial cell at the edge. A width of 176 with
			// 16-pixel cells gives 12 columns.
			int colCount=getWidth()/this.cellWidth+1;
			int rowCount=getHeight()/this.cellHeight+1;
			g.setColor(this.patternColor);
			for(int row=0;row<rowCount;row++){
				for(int col=0;col<colCount;col++){
					int drawX=(col*this.cellWidth)+this.offsetX;
					int drawY=(row*this.cellHeight)+this.offsetY;
					g.fillRect(drawX,drawY,this.blockWidth,this.blockHeight);
				}
			}
			switch(this.transitionType){
			case 0:
			default:
				this.wipeActive=false;
				break;
			case 1:
				this.blockWidth--;
				this.blockHeight--;
				if(this.blockWidth<=0&&this.blockHeight<=0){
					this.wipeActive=false;
				}
				break;
			case 2:
				this.blockWidth++;
				this.blockHeight++;
				if(this.blockWidth>=this.cellWidth&&this.blockHeight>=this.cellHeight){
					this.wipeActive=false;
				}
				break;
			}
		}
		if(this.fadeActive){
			dg.setARGBColor(GraphicsBase.withAlpha(this.fadeAlpha,this.fadeColor));
			g.fillRect(0,0,getWidth(),getHeight());
			switch(this.fadeMode){
			case 0:
			default:
				this.fadeActive=false;
				break;
			case 1:
				this.fadeAlpha+=32;
				if(this.fadeAlpha>255){
					this.fadeActive=false;
				}
				break;
			case 2:
				this.fadeAlpha-=32;
				if(this.fadeAlpha<0){
					this.fadeActive=false;
				}
				break;
			}
		}
	}
	// maps a key code to its bit in the key masks
	private int keyCodeToMask(int keyCode){
		// Digit keys 0-9 use bits 0-9, pound and star use bits 10 and 11, and the negative codes
		// use bits 12-19. Unmapped codes give 0.
		switch(keyCode){
		case -10:
			return 524288;
		case -7:
			return 131072;
		case -6:
			return 65536;
		case -5:
			return 262144;
		case -4:
			return 32768;
		case -3:
			return 16384;
		case -2:
			return 8192;
		case -1:
			return 4096;
		case KEY_POUND:
			return 1024;
		case KEY_STAR:
			return 2048;
		case KEY_NUM0:
			return 1;
		case KEY_NUM1:
			return 2;
		case KEY_NUM2:
			return 4;
		case KEY_NUM3:
			return 8;
		case KEY_NUM4:
			return 16;
		case KEY_NUM5:
			return 32;
		case KEY_NUM6:
			return 64;
		case KEY_NUM7:
			return 128;
		case KEY_NUM8:
			return 256;
		case KEY_NUM9:
			return 512;
		default:
			return 0;
		}
	}
	public void keyPressed(int keyCode){
		int v=this.keyCodeToMask(keyCode);
		this.pressedKeys|=v;
		this.heldKeys|=v;
	}
	public void keyReleased(int keyCode){
		int v=this.keyCodeToMask(keyCode);
		this.releasedKeys|=v;
		// Clears the bit that keyPressed set, and leaves it clear for a release with no press.
		// Unmapped keys give 0 and leave the mask unchanged.
		this.heldKeys&=~v;
	}
	/**
	 * Reading also clears, so every press since the last take is reported once, with repeats of
	 * one key merged into one bit.
	 */
	public int takePressedKeys(){
		int value=this.pressedKeys;
		this.pressedKeys=0;
		return value;
	}
	public int takeReleasedKeys(){
		int value=this.releasedKeys;
		this.releasedKeys=0;
		return value;
	}
	public int getHeldKeys(){
		return this.heldKeys;
	}
	/**
	 * Returns null when the store cannot be opened or record 1 cannot be read. Opening creates the
	 * store if it is absent.
	 */
	public byte[] loadSave(){
		RecordStore rs=null;
		byte[] buffer=null;
		try{
			rs=RecordStore.openRecordStore("GameSave",true);
			try{
				buffer=rs.getRecord(1);
			}catch(Exception e){
			}
			rs.closeRecordStore();
		}catch(Exception e){
		}
		return buffer;
	}
	public void saveData(byte[] buffer){
		RecordStore rs=null;
		try{
			rs=RecordStore.openRecordStore("GameSave",true);
			// An empty store first gets the data added as record 1; setRecord then writes record 1
			// on every call. Any failure, including a null buffer, is swallowed.
			if(rs.getNumRecords()<=0){
				rs.addRecord(buffer,0,buffer.length);
			}
			rs.setRecord(1,buffer,0,buffer.length);
		}catch(Exception e){
		}finally{
			// The store is closed even when a write fails.
			try{
				if(rs!=null)
					rs.closeRecordStore();
			}catch(Exception e){
			}
		}
	}
	/**
	 * Returns null only on IOException; other exceptions from createImage still propagate.
	 */
	public static Image loadImage(String filename){
		Image nImage=null;
		try{
			nImage=Image.createImage(filename);
		}catch(IOException ex){
			nImage=null;
		}
		return nImage;
	}
}
