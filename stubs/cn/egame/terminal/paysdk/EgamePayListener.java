// Stand-in for the China Telecom Egame billing SDK's EgamePayListener: the callbacks Epay implements.
package cn.egame.terminal.paysdk;

public interface EgamePayListener {
	void paySuccess(String alias);
	void payFailed(String alias, int code);
	void payCancel(String alias);
}
