package AlviZo;

import java.io.InputStream;

import javax.swing.ImageIcon;

public class jarImage {	
	
		/**
		 * A missing resource or any read failure gives null instead of throwing.
		 */
		public ImageIcon getImageFromJAR(String filename)
		{
			if(filename == null)
				return null;
			
			ImageIcon image = null;
			byte[] bytes = null;
			try(InputStream in = this.getClass().getResourceAsStream(filename)){
				// The whole resource, however the stream hands it out; the stream is closed after.
				bytes = in.readAllBytes();
				image = new ImageIcon(bytes);
				return image;
				
			}catch(Exception e)
			{
				return null;
			}	
		}
		
}
