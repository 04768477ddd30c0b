package bo;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

/**
 * Stand-in for the multipart file part of an HTTP library the recorder's upload used: hands on
 * to httpmime's FileBody (application/octet-stream, the file's name).
 */
public class FilePart extends FileBody {

	public FilePart(File file) {
		super(file);
	}
}
