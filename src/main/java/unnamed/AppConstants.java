package unnamed;

import java.text.SimpleDateFormat;

public final class AppConstants
{
	// time stamps of the business reports
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
}
