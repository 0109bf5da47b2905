/*
 * Holds the server's latest version number, its notes and the file path.
 */
package Model;

/**
 * 服务器上的最新版本
 */
public class CheckVersion {
	public float Ver;
	public String VerInfo;
	public String FilePath;
}
