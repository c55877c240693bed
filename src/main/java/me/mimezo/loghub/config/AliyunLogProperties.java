/*
 * Holds the Aliyun log service client settings bound by Spring Boot from keys under the aliyun.sls
 * prefix, as in aliyun.sls.project-name. Because of @Validated, the @NotBlank fields (project
 * name, endpoint, access key id and secret) are checked when the properties are bound, and a blank
 * value fails binding. Producer tuning sits in a nested object that is bound under
 * aliyun.sls.producer.
 */
package me.mimezo.loghub.config;

import com.aliyun.openservices.aliyun.log.producer.ProducerConfig;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Data
@Validated
@ConfigurationProperties(prefix = "aliyun.sls")
public class AliyunLogProperties implements Serializable {

    /**
     * A fixed serialVersionUID keeps the serialized form compatible when the class is recompiled
     * without changing its fields.
     */
    private static final long serialVersionUID = 3255246417921427277L;


    /**
     * 是否启用阿里云日志服务客户端
     */
    private boolean enabled = false;

    /**
     * Project名称
     */
    @NotBlank
    private String projectName;

    /**
     * Region的入口地址
     */
    @NotBlank
    private String endpoint;

    /**
     * 访问密钥的accessKeyId
     */
    @NotBlank
    private String accessKeyId;

    /**
     * 访问密钥的accessKeySecret
     */
    @NotBlank
    private String accessKeySecret;

    /**
     * STS信息, RAM方式鉴权时必选, 可以通过STS服务获取STSToken
     */
    private String stsToken;

    /**
     * Producer的UserAgent
     */
    private String userAgent = "aliyun-log-java-producer";

    /**
     * 用于设置日志生产的相关配置信息
     */
    private AliyunProducerConfig producer = new AliyunProducerConfig();


    /**
     * Each field starts from the matching ProducerConfig default constant, so any key left out of
     * the configuration keeps the library's own default rather than zero.
     */
    @Data
    public static class AliyunProducerConfig implements Serializable {

        /**
         * This UID is separate from the outer class's, because nested classes are serialized
         * independently.
         */
        private static final long serialVersionUID = -3593242994012311721L;

        /**
         * 缓存的日志的总大小,单位: Byte, 默认100MB, 此参数控制的是内部缓存的messages, 当前已发送结束的messages空间会被立即释放,因此一般不需要修改.
         */
        private int totalSizeInBytes = ProducerConfig.DEFAULT_TOTAL_SIZE_IN_BYTES;

        /**
         * 当内存缓存的日志超过totalSizeInBytes后, 调用send方法将被阻塞,blockMs指定允许阻塞的时间,0表示不等待. 默认60秒.
         */
        private long maxBlockMs = ProducerConfig.DEFAULT_MAX_BLOCK_MS;

        /**
         * 发送用的IO线程池的大小. 此线程池用于将message按topic/logstore/shard/batch所属的Project所在的区域分组, 之后将各个batch送到此Region的
         * Thread Pool 去发送.
         */
        private int ioThreadCount = ProducerConfig.DEFAULT_IO_THREAD_COUNT;

        /**
         * 当batch中的日志大小达到此BatchSizeThresholdInBytes, 此batch将会被发送, 默认512KB.
         */
        private int batchSizeThresholdInBytes = ProducerConfig.DEFAULT_BATCH_SIZE_THRESHOLD_IN_BYTES;

        /**
         * 当batch中的日志条数达到此batchCountThreshold, 此batch将会被发送, 默认4096.
         */
        private int batchCountThreshold = ProducerConfig.DEFAULT_BATCH_COUNT_THRESHOLD;

        /**
         * batch发送之前的等待时间, 影响消息发送的实时性, 默认2秒.
         */
        private int lingerMs = ProducerConfig.DEFAULT_LINGER_MS;

        /**
         * 重试次数, 默认10.
         */
        private int retries = ProducerConfig.DEFAULT_RETRIES;

        /**
         * 首次重试的退避时间, 默认100ms, 发送失败后会进行重试, 重试策略采用首次重试时间 * (对数)指数退避策略, 该参数指定首次重试的退避时间.
         */
        private long baseRetryBackoffMs = ProducerConfig.DEFAULT_BASE_RETRY_BACKOFF_MS;

        /**
         * 重试的最大退避时间, 默认50000ms, 在指数退避的情况下, 计算出来的退避时间大于这个值时, 下次实际退避时间为此值.
         */
        private long maxRetryBackoffMs = ProducerConfig.DEFAULT_MAX_RETRY_BACKOFF_MS;


    }

}
