/*
 * Text field that holds a whole number of at most three digits, capped at 255. createDefaultModel
 * installs WholeNumberDocument, which checks every insert. An insert is rejected with a beep if it
 * would make the text four or more characters long. Non-digits are dropped with a beep, and a
 * total above 255 is replaced with 255. getValue and setValue both use one US, integer-only
 * formatter.
 */
package TorsaRix;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class WholeNumberField extends JTextField {

	private Toolkit 		toolkit;
	private NumberFormat 	integerFormatter;

	public WholeNumberField() {
		super();
		toolkit = Toolkit.getDefaultToolkit();
		integerFormatter = NumberFormat.getNumberInstance(Locale.US);
		integerFormatter.setParseIntegerOnly(true);
	}

	public int getValue() {
		int retVal = 0;
		try {
			// Empty text throws ParseException, and the empty catch turns it into 0.
			retVal = integerFormatter.parse(getText()).intValue();
		} catch (ParseException e) {	
		}
		return retVal;
	}

	public void setValue(int value) {
		setText(integerFormatter.format(value));
	}

	protected Document createDefaultModel() {
		return new WholeNumberDocument(this);
	}

	protected static class WholeNumberDocument extends PlainDocument {

		private final WholeNumberField 	field;
	
		protected WholeNumberDocument(WholeNumberField field) {
			this.field = field;
		}
	
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
	
			char[] source = str.toCharArray();
			char[] result = new char[source.length];
			int j = 0;

			// The check uses the raw insert length, before non-digits are dropped. With "12"
			// already present, inserting "3" gives 2+1=3 and is accepted, while inserting "34"
			// gives 4 and is rejected.
			if (super.getLength() + result.length < 4) // at most three digits
			{
				for (int i = 0; i < result.length; i++) {
					if (Character.isDigit(source[i]))
						result[j++] = source[i];
					else 
						field.toolkit.beep();
				}
				super.insertString(offs, new String(result, 0, j), a);
				// The length test keeps parseInt off empty text. For example, "25" followed by "9"
				// makes 259, so the whole text becomes "255" wherever the digit was inserted.
				if( ( super.getLength() > 0 ) && ( Integer.parseInt( super.getText( 0, super.getLength() ) ) > 255 ) )
				{
					super.remove( 0, super.getLength()  );
					super.insertString( 0, "255", a);
				}	
			}
			else
				field.toolkit.beep();
		}
	}
}
