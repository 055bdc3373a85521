package okhttp366;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * 处理服务器返回的认证挑战。
 */
public interface Authenticator {
  /**
   * 不做任何认证，始终返回 null
   */
  Authenticator NONE = (route, response) -> null;

  /**
   * 返回带有认证信息的新请求，
   * 返回 null 则放弃请求
   */
  @Nullable
  Request authenticate(@Nullable Route route, Response response) throws IOException;
}
