package okhttp366;

import javax.annotation.Nullable;

import okio66.ByteString;

/**
 * A non-blocking interface to write messages to a web server and read messages from it.
 * <p>
 * 一种非阻塞接口，用于向 Web 服务器写入消息和从中读取消息。
 */
public interface WebSocket {
  /**
   *返回此 WebSocket 打开的请求。
   */
  Request request();

  /**
   * 返回传出消息队列的字节大小
   */
  long queueSize();

  /**
   * Send a message with the specified payload to the web server.
   *发送指定内容的消息 Web 服务器。
   * @return {@code true} if the UTF-8 message was enqueued, or false if it was rejected.
   *     当 UTF-8 消息排队时，为 {@code true} ，如果消息被拒绝，为 false 。
   */
  boolean send(String text);

  /**
   * 与{@code send(String)}相同,发送二进制类型的数据
   */
  boolean send(ByteString bytes);

  /**
   *  尝试正常关闭连接。
   *  @param code 关闭状态码
   *  @param reason 关闭原因，可为 null
   *  @return 如果启动了关闭，则为{@code true}，否则为false。
   */
  boolean close(int code, @Nullable String reason);

  /**
   * 立即释放此websocket使用的资源，
   * 关闭连接而不完全关闭。
   */
  void cancel();

  /** A factory for new web sockets. */
  interface Factory {
    /**
     * 根据请求和侦听器构造一个web socket。
     */
    WebSocket newWebSocket(Request request, WebSocketListener listener);
  }
}
