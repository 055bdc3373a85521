package okhttp366;

import java.io.IOException;

/**
 * 请求异步成功错误回调
 */
public interface Callback {
  /**
   * 请求未能完成时调用
   */
  void onFailure(Call call, IOException e);

  /**
   * 收到服务器响应时调用
   * 读取响应内容时仍可能失败
   */
  void onResponse(Call call, Response response) throws IOException;
}
