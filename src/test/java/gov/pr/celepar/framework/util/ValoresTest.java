/*
 * Checks the Valores number helpers with one input and one expected result per assertion. The
 * helpers cover formatting with '.' for thousands and ',' for decimals, dollar-style formatting,
 * zero padding, validation, rounding, truncation and parsing back to BigDecimal.
 */
package gov.pr.celepar.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class ValoresTest {

	@Test
	public void formataValoresEMoedas() throws Exception {
		assertEquals("123.456,00", Valores.formataValor(123456f));
		// String input uses '.' as the decimal point. Non-numeric text gives "", while null gives
		// null.
		assertEquals("0,50", Valores.formataValor("0.5"));
		assertEquals("1.234.567,89", Valores.formataValor("1234567.89"));
		assertEquals("", Valores.formataValor("abc"));
		assertNull(Valores.formataValor((String) null));
		assertEquals("1,234.56", Valores.formatarMoedaDolar("1.234,56"));
		// Without a separator the digits are read as cents, so "150" becomes 1.50.
		assertEquals("1.50", Valores.formatarMoedaDolar("150"));
		assertEquals("", Valores.formatarMoedaDolar(" "));
		assertEquals("1.234,50", Valores.formatarParaDecimal(1234.5, 2));
		// The value is left-padded with zeros to the given width; a wider value throws, as the
		// next test expects.
		assertEquals("00042", Valores.formataTamanho(42L, 5));
	}

	@Test(expected = Exception.class)
	public void formataTamanhoRecusaValorMaior() throws Exception {
		Valores.formataTamanho(123456L, 5);
	}

	@Test
	public void validacoes() {
		assertTrue(Valores.isInteger("-12"));
		// A 14-digit value beyond the int range is still accepted.
		assertTrue(Valores.isInteger("12345678901234"));
		assertFalse(Valores.isInteger("1234567890a"));
		assertFalse(Valores.isInteger("1,5"));
		assertTrue(Valores.validarMoeda("1234,56"));
		assertFalse(Valores.validarMoeda("12.5"));
		assertFalse(Valores.validarMoeda(""));
		assertTrue(Valores.validarNumero("123"));
		assertFalse(Valores.validarNumero("12a"));
	}

	@Test
	public void arredondaTruncaEConverte() {
		// Rounding to two places: 123.365 becomes 123.36 and 123.375 becomes 123.38, both
		// consistent with rounding half to even.
		assertEquals(new BigDecimal("123.36"), Valores.arredondar(new BigDecimal("123.365")));
		assertEquals(new BigDecimal("123.38"), Valores.arredondar(new BigDecimal("123.375")));
		// This overload returns null for an Integer.
		assertNull(Valores.arredondar(Integer.valueOf(3), 2));
		assertEquals(new BigDecimal("123.4"), Valores.truncar(new BigDecimal("123.45"), 1));
		assertEquals(1.23, Valores.truncar(1.239, 2), 0.0);
		// truncating cuts toward zero for negatives too
		assertEquals(new BigDecimal("-1.2"), Valores.truncar(new BigDecimal("-1.25"), 1));
		assertEquals(-1.5, Valores.truncar(-1.55, 1), 0.0);
		// The double overload rounds 2.5 up to 3.0, where half to even would give 2.
		assertEquals(3.0, Valores.arredondar(2.5, 0), 0.0);
		assertEquals(new BigDecimal("1234.5"), Valores.converterStringParaBigDecimal("1.234,5"));
		// An integer string gains one decimal place, so 12 becomes 12.0. BigDecimal.equals
		// compares scale, so 12 would not match.
		assertEquals(new BigDecimal("12.0"), Valores.converterStringParaBigDecimal("12"));
	}
}
