package gov.pr.celepar.framework.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class Valores {

	/**
	 * Formata a valor para o tipo R$.
	 * @param valor Valor que deseja retornar formatado.
	 * @return uma <code>String</code> contendo a moeda formatada sem o R$.<br>
	 * Ex.:<br>
	 * String valor = formataValor(123456);		//123.456,00<br>
	 */
	public static String formataValor(double valor){
		// The pattern always prints two decimals and at least one integer digit, so 0.5f gives
		// "0,50" and 123456 gives "123.456,00".
		String mascara="#,##0.00";
		// The separators are set explicitly, so the output does not depend on the default Locale.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator(',');
		dfs.setGroupingSeparator('.');
		DecimalFormat df = new DecimalFormat(mascara, dfs);
		return df.format(valor);
	}	
	
	/**
	 * Formata a valor para o tipo R$.
	 * @param valor Valor em formato de string que deseja retornar formatado.
	 * @return uma <code>String</code> contendo a moeda formatada sem o R$, ou "" se a string não for válida.<br>
	 * Ex.:<br>
	 * String valor = formataValor("123456");		//123.456,00<br>
	 */
	public static String formataValor(String valor){
		// Null input gives null, while unparseable text gives "", so callers can tell the two
		// cases apart.
		if (valor==null) return null;
		
		double fValor=0;
		try {
			// Parsing goes through double, which keeps the cents of values in the millions.
			fValor = Double.parseDouble(valor);
		} catch (Exception e) {
			return "";
		}
		return formataValor(fValor); 
	}
	
	
	/**
	 * Verifica se a string é um valor numérico inteiro; acima de 9 caracteres verifica algarismo a algarismo
	 */
	public static boolean isInteger(String str) {
	  try {
		  // Past nine characters a value may not fit in an int, so each character is parsed on its
		  // own as a digit.
		  if (str.length()>9){
			  for (int i=0; i<str.length();i++){
				  // A sign character taken alone fails to parse, so long strings must contain only
				  // digits, while short ones may carry a leading sign.
				  Integer.parseInt(str.substring(i,i+1));
			  }
		  }else
		  {
			  Integer.parseInt(str);
		  }
	
	  } catch(Exception e) {
	    return false;
	  }
	  return true;
	}
	
	public static String formataTamanho(Long paramNumeric, int tamanho) throws Exception {
		String alfa = paramNumeric.toString();
		// A value longer than tamanho is rejected, not cut; a negative value counts its minus sign
		// in the length.
		if (alfa.length() > tamanho) {
			throw new Exception (
					"Valor com tamanho inválido para conversão.");
		} else {
			StringBuffer retorno = new StringBuffer(tamanho);
			// Left-pads with zeros, so 42 with tamanho 5 gives "00042".
			for (int i = 0; i < (tamanho - alfa.length()); i++) {
				retorno.append("0");
			}
			retorno.append(alfa);
			return retorno.toString();
		} 
	}
	
	/*Método utilizado para formatar decimais com duas casas, usando os separadores do Locale padrão*/
	public static String formataMoeda( double number ) {
        // With no symbols given, the separators come from the default Locale.
        NumberFormat formatter = new DecimalFormat( "###,###,##0.00" );
        return formatter.format( number );
    }
	
	/**
     * Formata moeda no padrão americano (vírgula no milhar e ponto nos centavos)
     * @param vlr
     * @return String 
     * */
    public static String formatarMoedaDolar(String vlr)
    {
        if (StringUtils.isBlank(vlr))
        {
            return "";
        }
        // Only the characters left after retirarMascara are used; the last two become the cents.
        String moeda = StringUtil.retirarMascara(vlr);
        StringBuffer moedaAux = new StringBuffer();
        int ponto = 3;
        for(int i = moeda.length(); i > 0; i--)
        {
            // The dot goes before the last two digits, and only when there are more than two
            // digits.
            if((i == moeda.length()-2) && (moeda.length() > 2))
            {
                moedaAux.insert(0, ".");
                ponto = 3;
            }
            // Commas are inserted every three integer digits, but only when the input has more
            // than five digits, so "123456" gives "1,234.56".
            if((ponto == 0) && (moeda.length() > 5))
            {
                moedaAux.insert(0,",");
                ponto = 3;
            }
            
            moedaAux.insert(0, moeda.substring(i - 1, i));
            ponto--;
        }

        return moedaAux.toString();
    }
    
    /** Formata um número para decimal, de acordo com o número de casas decimais
     * @param num
     * @param qtde Quantidade de casas decimais a serem formatadas da string resultante
     * @return String
     * @throws IllegalArgumentException
     */
    public static String formatarParaDecimal(Number num, int qtde)
            throws IllegalArgumentException
    {
    	if (num == null)
    		return null;
    	
        NumberFormat nf = NumberFormat.getNumberInstance(new Locale("pt", "BR"));

        nf.setMinimumFractionDigits(qtde);
        nf.setMaximumFractionDigits(qtde);

        // A qtde of zero or less gives "" even for a non-null number.
        return num != null && qtde > 0 ? nf.format(num) : "";
    }
    
    /** 
     * Formata um número para inteiro, inserindo os separadores de milhar
     * @param num
     * @return String
     * @throws IllegalArgumentException
     */
    public static String formatarParaMilhar(Number num)
            throws IllegalArgumentException
    {
        // With no pattern given, the separators follow the default Locale.
        DecimalFormat df = new DecimalFormat();
        df.setGroupingSize(3);
        
        return num != null ? df.format(num) : "";
    }
    
    /**
     * Valida se a moeda é válida
     * @param valor
     * @return boolean
     */
    public static boolean validarMoeda(String valor)
    {
    	if (StringUtils.isBlank(valor))
    	{
    		return false;
    	}
    	
        // Digits alone, or digits with a comma and one or two decimals, as "1234,56".
        return Pattern.matches("^[0-9][0-9]*$|^[0-9][0-9]*,[0-9]{1,2}$", valor);

    }
    
    /**
     * Valida se um valor é número
     * @param str
     * @return boolean
     */
    public static boolean validarNumero(String str) {
    	// With commons-lang StringUtils, an empty string counts as numeric and null does not.
    	return StringUtils.isNumeric(str);
    }
    
    /**
     * Trunca um determinado número com determinada precisão.<br>
     * O número de casas decimais que serão truncadas será a diferença entre {@code vlr.scale}
     * e {@code qtde}.<br>
     * Ex.:<br>
     * Se {@code vlr} = 123,45 e {@code qtde} = 0 (Zero) o numero retornado será {@code new BigDecimal(123);}.<br>
     * Se {@code vlr} = 123,45 e {@code qtde} = 1 (um) o numero retornado será {@code new BigDecimal(123,4);}<br>
     * Se {@code vlr} = 123,45 e {@code qtde} = 2 ou superior o numero retornado será {@code new BigDecimal(123,45);}
     * @param vlr
     * @param qtde
     * @return BigDecimal
     */
    public static BigDecimal truncar(BigDecimal vlr, int qtde) {
    	if (vlr == null)
    		return null;
    	// ROUND_DOWN cuts toward zero for either sign: -1.25 with qtde 1 gives -1.2.
    	return vlr.setScale(qtde, BigDecimal.ROUND_DOWN);
    }
    
    /**
     * Arredonda um determinado número com duas casas decimais.<br>
     * com a técnica HALF_EVEN onde o arredondamento é para o número par mais próximo.<br>
     * Ex.:<br>
     * {@code vlr} = 123,365 então o número retornado será {@code new BigDecimal (123,36)}<br>
     * {@code vlr} = 123,368 então o número retornado será {@code new BigDecimal (123,37)}<br>
     * {@code vlr} = 123,375 então o número retornado será {@code new BigDecimal (123,38)}<br>
     * {@code vlr} = 123,385 então o número retornado será {@code new BigDecimal (123,38)}<br>
     * @param vlr
     * @return BigDecimal
     */
    public static BigDecimal arredondar(Number vlr) {
    	if (vlr == null)
    		return null;
    	return arredondar(vlr, 2);
    }
    
    
    /**
     * Arredonda um determinado número com a quantidade de casa decimais informado por parâmetro.<br>
     * com a técnica HALF_EVEN onde o arredondamento é para o número par mais próximo.<br>
     * Ex.:<br>
     * se número de casas decimais = 2 {@code vlr} = 123,365 então o número retornado será {@code new BigDecimal (123,36)}<br>
     * se número de casas decimais = 2 {@code vlr} = 123,368 então o número retornado será {@code new BigDecimal (123,37)}<br>
     * se número de casas decimais = 3 {@code vlr} = 123,3615 então o número retornado será {@code new BigDecimal (123,362)}<br>
     * @param vlr
     * @param numeroCasaDecimal
     * @return BigDecimal, ou null se {@code vlr} não for Float, Double ou BigDecimal
     */
    
    public static BigDecimal arredondar(Number vlr, int numeroCasaDecimal){
    	BigDecimal bigDecimal = null;
        if(vlr instanceof Float) 
        	bigDecimal = new BigDecimal(((Float) vlr).floatValue()).setScale(numeroCasaDecimal, BigDecimal.ROUND_HALF_EVEN);
        if(vlr instanceof Double)
        	bigDecimal = new BigDecimal(((Double) vlr).doubleValue()).setScale(numeroCasaDecimal, BigDecimal.ROUND_HALF_EVEN);
        if (vlr instanceof BigDecimal)
        	bigDecimal = ((BigDecimal) vlr).setScale(numeroCasaDecimal, BigDecimal.ROUND_HALF_EVEN);
        
        // Any other Number type, Integer and Long included, gives null.
        return bigDecimal;
    }
    
    /**
     * Trunca um numero double com uma precisão de decimais, também passado como parametro
     * @param vlr Numero a ser truncado
     * @param decimais Numero de casas decimais a serem apresentadas
     * @return o número truncado
     */
    public static double truncar(double vlr, int decimais) {
		double p = Math.pow(10.0, decimais);
		// Floor of 1.239 * 100 gives 123, then 1.23; a negative value takes the ceiling, so it
		// is cut toward zero too. Binary error in the product can shift the last digit.
		return (vlr < 0 ? Math.ceil(vlr * p) : Math.floor(vlr * p)) / p;
	}
    
    /**
     * Arredonda um numero double com uma precisão de decimais, também passado como parametro
     * @param vlr Numero a ser arredondado
     * @param decimais Numero de casas decimais a serem apresentadas
     * @return o número arredondado
     */
    public static double arredondar(double vlr, int decimais) {
		double p = Math.pow(10.0, decimais);
		// Math.round rounds half up, unlike the HALF_EVEN BigDecimal overloads, so 2.5 at zero
		// places gives 3.0.
		return Math.round(vlr * p) / p;
	}
    
    /**
     *  
     * @param vlr
     * @return BigDecimal
     * @throws NumberFormatException
     * ConvertoStringParaBigDecimal: <br> 
     * Este método converte Strings no formato "99.999,99" para BigDecimal <br> 
     * A classe BigDecimal só converte entradas no formato americano ( 9,999.99 ) <br> 
     *  
     * StringUtils vem do pacote org.apache.commons.lang.StringUtils 
     *  
     */ 
    
    public static BigDecimal converterStringParaBigDecimal(String vlr) throws NumberFormatException { 
    	String valor = vlr;
        
        // A dot is taken to be a thousands separator and every dot is removed, so "1.234,5"
        // becomes "1234,5".
        if (vlr.contains(".")) {
            valor = StringUtils.remove(vlr, '.');
        } 
        
        // Input with no comma gets ",0" added before the comma is turned into the decimal point.
        if (!vlr.contains(",")) {
            valor = valor + ",0";
        }
        return NumberUtils.createBigDecimal(StringUtils.replace(valor, ",", "."));
    } 	
}
