/*
 * Tests the auto-configuration with ApplicationContextRunner: when enabled, every nested producer
 * setting reaches the bean's ProducerConfig and a send fails against an unresolvable endpoint; a
 * blank required setting stops startup; without the enable flag no Producer exists.
 */
package me.mimezo.loghub.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aliyun.openservices.aliyun.log.producer.Producer;
import com.aliyun.openservices.aliyun.log.producer.errors.ResultFailedException;
import com.aliyun.openservices.log.common.LogItem;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.context.properties.bind.validation.BindValidationException;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class AliyunLogAutoConfigurationTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(AliyunLogAutoConfiguration.class));

    /**
     * Supplies the required connection settings so each enabled test adds only what it checks; the
     * .invalid top-level domain is reserved and never resolves.
     */
    private final ApplicationContextRunner enabled = runner.withPropertyValues("aliyun.sls.enabled=true",
            "aliyun.sls.project-name=demo", "aliyun.sls.endpoint=sls.example.invalid",
            "aliyun.sls.access-key-id=id", "aliyun.sls.access-key-secret=secret");

    @Test
    void enabledBuildsProducerFromSettings() {
        // Each value is distinct, so a setting copied into the wrong field would show up; retries
        // is 0 so the failing send is not retried.
        enabled.withPropertyValues("aliyun.sls.producer.total-size-in-bytes=1000", "aliyun.sls.producer.max-block-ms=1001",
                "aliyun.sls.producer.io-thread-count=3", "aliyun.sls.producer.batch-size-threshold-in-bytes=1002",
                "aliyun.sls.producer.batch-count-threshold=1003", "aliyun.sls.producer.linger-ms=100",
                "aliyun.sls.producer.retries=0", "aliyun.sls.producer.base-retry-backoff-ms=1004",
                "aliyun.sls.producer.max-retry-backoff-ms=1005").run(context -> {
                    Producer producer = context.getBean(Producer.class);
                    // maxBlockMs and the backoffs need long literals, because containsExactly
                    // compares boxed values and Integer 1001 does not equal Long 1001.
                    assertThat(producer.getProducerConfig()).extracting("totalSizeInBytes", "maxBlockMs",
                            "ioThreadCount", "batchSizeThresholdInBytes", "batchCountThreshold", "lingerMs", "retries",
                            "baseRetryBackoffMs", "maxRetryBackoffMs")
                            .containsExactly(1000, 1001L, 3, 1002, 1003, 100, 0, 1004L, 1005L);
                    // get() wraps the producer's failure in ExecutionException, so the cause is
                    // unwrapped.
                    ResultFailedException failure = (ResultFailedException) assertThrows(ExecutionException.class,
                            () -> producer.send("demo", "app", Collections.singletonList(new LogItem())).get()).getCause();
                    assertThat(failure.getErrorCode()).isEqualTo("RequestError");
                    // The host in the message is the project name prefixed to the endpoint.
                    assertThat(failure.getErrorMessage()).contains("demo.sls.example.invalid");
                });
    }

    @Test
    void enabledWithBlankRequiredSettingFailsToStart() {
        // A whitespace-only secret must fail binding validation, naming the field, before a
        // producer is built.
        enabled.withPropertyValues("aliyun.sls.access-key-secret= ").run(context -> assertThat(context).getFailure()
                .hasRootCauseInstanceOf(BindValidationException.class).getRootCause().hasMessageContaining("accessKeySecret"));
    }

    @Test
    void notEnabledStartsWithoutProducer() {
        // Without the enable flag the property condition does not match, so the class contributes
        // no beans.
        runner.run(context -> assertThat(context).hasNotFailed().doesNotHaveBean(Producer.class));
    }

}
