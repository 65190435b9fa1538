/*
 * Holds a deserialized invoice plus an error message; the invoice carries a QR code, a number and
 * printable lines. Each line keeps its font as the string "Normal" or "Large", translated to and
 * from InvoiceLineFont. It also has an optional charset, which getCharsetCommand maps to a printer
 * command that selects the matching code table. toString joins the lines' text.
 */
package si.valrinia.next.mobile.android.api.communication.Responses;

import com.google.gson.annotations.SerializedName;

import java.nio.charset.Charset;
import java.util.ArrayList;

import si.valrinia.next.mobile.android.biro.pos.printer.utils.PrinterCommands;

public class DllPOSInvoiceResponse extends DllBaseResponse
{
	@SerializedName("invoice")
	private DllInvoice invoice;
	@SerializedName("errorMessage")
	private String errorMessage;

	public DllInvoice getInvoice()
	{
		return invoice;
	}

	public String ErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * Delegates to DllInvoice.toString, so it returns the lines' text joined with newlines.
	 */
	public String ToString2()
	{
		return getInvoice().toString();
	}

	public static class DllInvoice
	{
		@SerializedName("qrCode")
		private String qrCode;
		@SerializedName("invoiceNo")
		private String invoiceNumber;
		@SerializedName("data")
		private ArrayList<InvoiceLine> invoiceLines;

		public String getQrCode()
		{
			return qrCode;
		}

		public void setQrCode(String qrCode)
		{
			this.qrCode = qrCode;
		}

		public void setInvoiceLines(ArrayList<InvoiceLine> invoiceLines)
		{
			this.invoiceLines = invoiceLines;
		}

		public ArrayList<InvoiceLine> getInvoiceLines()
		{
			return invoiceLines;
		}

		public String getInvoiceNumber()
		{
			return invoiceNumber;
		}

		/**
		 * Appends each line's text followed by a newline, so lines "A" and "B" give "A\nB\n" and
		 * an empty list gives an empty string.
		 */
		@Override
		public String toString()
		{
			//TODO optimize String concatenation with StringBuilder
			String string = "";
			for (InvoiceLine line : invoiceLines)
			{
				string += line.text + "\n";
			}
			return string;
		}

		public static class InvoiceLine
		{
			@SerializedName("text")
			String text;
			@SerializedName("font")
			String font;
			/**
			 * Set only by the three-argument constructor; lines built with the two-argument
			 * constructor keep it null.
			 */
			private Charset charset;

			public InvoiceLine(String text, InvoiceLineFont font, Charset charset)
			{
				this.text = text;
				this.charset = charset;
				setFont(font);
			}

			public InvoiceLine(String s, InvoiceLineFont invoiceLineFont)
			{
				this.text = s;
				setFont(invoiceLineFont);
			}

			/**
			 * Stores the enum as the wire string "Normal" or "Large", the same strings that
			 * getFont maps back.
			 */
			public void setFont(InvoiceLineFont font)
			{
				switch (font)
				{
					case NORMAL:
						this.font = "Normal";
						break;
					case LARGE:
						this.font = "Large";
						break;
				}
			}

			public String getText()
			{
				return text;
			}

			/**
			 * Reverses setFont; any string other than "Normal" or "Large" falls back to NORMAL.
			 */
			public InvoiceLineFont getFont()
			{
				switch (font)
				{
					case "Normal":
						return InvoiceLineFont.NORMAL;
					case "Large":
						return InvoiceLineFont.LARGE;
				}
				return InvoiceLineFont.NORMAL;
			}

			public Charset getCharset()
			{
				return charset;
			}

			/**
			 * Compares the charset by reference against each named charset in turn and returns the
			 * first matching PrinterCommands table. Any other charset, including a null one,
			 * yields a three-byte array of zeros.
			 */
			public byte[] getCharsetCommand()
			{
				//Charsets are the same how many encoding tables there exist, find the command to issue printer for different Character set encoding
				byte[] charSetCommand;
				if (charset == Charset.forName("IBM437"))
				{
					charSetCommand = PrinterCommands.SELECT_437_CHARACTER_CODE_TABLE;
				} else if (charset == Charset.forName("IBM850"))
				{
					charSetCommand = PrinterCommands.SELECT_850_CHARACTER_CODE_TABLE;
				} else if (charset == Charset.forName("IBM860"))
				{
					charSetCommand = PrinterCommands.SELECT_860_CHARACTER_CODE_TABLE;
				} else if (charset == Charset.forName("windows-1252"))
				{
					charSetCommand = PrinterCommands.SELECT_1252_CHARACTER_CODE_TABLE;
				} else if (charset == Charset.forName("windows-1253"))
				{
					charSetCommand = PrinterCommands.SELECT_1253_CHARACTER_CODE_TABLE;
				} else if (charset == Charset.forName("IBM852"))
				{
					charSetCommand = PrinterCommands.SELECT_852_CHARACTER_CODE_TABLE;
				} else if (charset == Charset.forName("IBM00858"))
				{
					charSetCommand = PrinterCommands.SELECT_858_CHARACTER_CODE_TABLE;
				} else
				{
					charSetCommand = new byte[3];
				}
				return charSetCommand;
			}

			/**
			 * Returns false only when text equals the empty string; whitespace-only text still
			 * counts as not empty.
			 */
			public boolean isNotEmpty()
			{
				return !text.equals("");
			}

			public enum InvoiceLineFont
			{
				NORMAL,
				LARGE
			}
		}
	}
}
