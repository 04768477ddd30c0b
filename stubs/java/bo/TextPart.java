package bo;

import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Stand-in for the multipart text part of an HTTP library the recorder's upload used: hands on
 * to httpmime's StringBody (text/plain, US-ASCII unless a charset is given).
 */
public class TextPart extends StringBody {

	public TextPart(String text) {
		super(text, ContentType.create("text/plain", "US-ASCII"));
	}

	public TextPart(String text, Charset charset) {
		super(text, ContentType.create("text/plain", charset));
	}
}
