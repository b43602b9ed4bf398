package com.brivilio.cdc.web.droolsRuleParser;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * The rules text parser: the texts it refuses.
 */
class DSLRulesParserTest {

    static final String RULES = "import com.brivilio.cdc.server.data.objects.DroolsData;\n\n"
            + "rule \"Busy\"\n\twhen\n\t\tInbound drop is less than 5\n\t\tState is equal to CLEARED\n\tthen\n"
            + "\t\tActivate QoE Rule \"Video\" by timer 30s\n\t\tLog \"busy\"\nend\n";

    static DSLRulesParser parse(String text) {
        DSLRulesParser parser = new DSLRulesParser();
        parser.readFromFile(new ByteArrayInputStream(text.getBytes()));
        return parser;
    }

    @Test
    void aConditionWithoutAComparisonIsRefused() {
        assertThrows(StringIndexOutOfBoundsException.class, () -> parse(RULES.replace("Inbound drop is less than 5", "Inbound drop above 5")));
        assertThrows(StringIndexOutOfBoundsException.class, () -> parse(RULES.replace("State is equal to CLEARED", "State is CLEARED")));
    }
}
