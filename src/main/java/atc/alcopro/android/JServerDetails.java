package atc.alcopro.android;

//------------------Objects for data storing------------
public class JServerDetails
{
	String jProxyName;
	String jSIPServerIP;
	String jStunServerIP;	
	String jServerName;
}
