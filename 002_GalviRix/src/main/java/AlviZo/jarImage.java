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
			InputStream in = this.getClass().getResourceAsStream(filename);
			try{
				int length = in.available();
				bytes = new byte[length];
				in.read(bytes);	
				image = new ImageIcon(bytes);
				return image;
				
			}catch(Exception e)
			{
				return null;
			}	
		}
		
}
