/*
 * Waits ten seconds, then reads the byte content as text with exactly three '|'-separated fields.
 * The part after each field's first ':' is stored as the DNS IP, port and SMS settings.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.ds.AoiPushSetting;

public final class DnsConfigThread extends Thread
{
  private byte[] content;
  private Context context;
  
  public DnsConfigThread(Context context, byte[] content)
  {
    this.content = content;
    this.context = context;
  }
  
  @Override
  public final void run()
  {
    try
    {
      Thread.sleep(10000L);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    String text = new String(this.content);
    String dnsIP;
    String dnsPort;
    String dnsSMS;
    if (text.indexOf("|") > 0)
    {
      String[] parts = text.split("\\|");
      if (parts.length == 3)
      {
         dnsIP = parts[0].substring(parts[0].indexOf(":") + 1);
		 dnsPort = parts[1].substring(parts[1].indexOf(":") + 1);
		 dnsSMS = parts[2].substring(parts[2].indexOf(":") + 1);
		 AoiPushSetting.updateDnsIp(dnsIP, this.context);
		 AoiPushSetting.updateDnsPort(dnsPort, this.context);
		 AoiPushSetting.updateDnsSMS(dnsSMS, this.context);
		 AoiPushSetting.delete(this.context);
      }
    }
  }
}
