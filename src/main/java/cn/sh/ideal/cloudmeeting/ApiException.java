/*
 * Checked throwable carrying an API error's message, so the error can travel through an Rx error
 * channel.
 */
package cn.sh.ideal.cloudmeeting;

public class ApiException extends Throwable {

    public ApiException(ApiResponse.ApiError error) {
        super(error.getMessage());
    }

}
