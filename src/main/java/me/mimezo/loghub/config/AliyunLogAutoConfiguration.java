/*
 * Auto-configuration that turns the bound aliyun.sls settings into one log Producer: the nested
 * producer settings tune the client, and the top-level settings name the single project it writes
 * to.
 */
package me.mimezo.loghub.config;

import com.aliyun.openservices.aliyun.log.producer.LogProducer;
import com.aliyun.openservices.aliyun.log.producer.Producer;
import com.aliyun.openservices.aliyun.log.producer.ProducerConfig;
import com.aliyun.openservices.aliyun.log.producer.ProjectConfig;

import org.springframework.beans.BeanUtils;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * 当 aliyun.sls.enabled=true 时, 按 {@link AliyunLogProperties} 创建阿里云日志服务的 {@link Producer}.
 */
@AutoConfiguration
@ConditionalOnProperty(prefix = "aliyun.sls", name = "enabled", havingValue = "true")
@EnableConfigurationProperties(AliyunLogProperties.class)
public class AliyunLogAutoConfiguration {

    /**
     * Producer 的配置取自 aliyun.sls.producer (同名属性), 并注册 Project 配置; 容器关闭时关闭 Producer.
     */
    @Bean(destroyMethod = "close")
    public Producer aliyunLogProducer(AliyunLogProperties properties) {
        ProducerConfig config = new ProducerConfig();
        // Copies only properties whose names and types match on both objects, so renaming a field
        // on either side silently drops that setting.
        BeanUtils.copyProperties(properties.getProducer(), config);
        Producer producer = new LogProducer(config);
        // Ties the endpoint and credentials to the configured project name, which callers then
        // pass as the project argument of send.
        producer.putProjectConfig(new ProjectConfig(properties.getProjectName(), properties.getEndpoint(),
                properties.getAccessKeyId(), properties.getAccessKeySecret(), properties.getStsToken(),
                properties.getUserAgent()));
        return producer;
    }

}
