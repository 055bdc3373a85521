package okhttp366;

import java.net.Socket;

import javax.annotation.Nullable;

/**
 * 物理层面连接到远程服务器
 */
public interface Connection {
  /**
   *返回此连接的路由
   */
  Route route();

  /**
   * 这个连接上的套接字
   */
  Socket socket();

  /**
   * 如果此连接已安全连接，TLS 握手返回。此方法返回null连接是明文的。
   */
  @Nullable
  Handshake handshake();

  /**
   * Returns the protocol used by this connection.
   */
  Protocol protocol();
}
